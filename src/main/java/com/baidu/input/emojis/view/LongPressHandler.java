/*
 * Delivers the adapter's delayed long-press message: DO_ANIMATION calls back onLongPress, and
 * other codes are ignored.
 */
package com.baidu.input.emojis.view;

import android.os.Handler;
import android.os.Message;

class LongPressHandler extends Handler {
    static final int DO_ANIMATION = 111;
    /**
     * Set by the adapter's instance initializer.
     */
    ArEmotionViewAdapter adapter;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DO_ANIMATION:
                adapter.onLongPress();
                break;
            default:
                break;
        }
    }
}
