package com.baidu.input.ime.front;

import android.content.Intent;

/**
 * A view of the front (quick input, notes, clipboard, float window) shown by an activity or a
 * float window: it takes the intent that opened it and is told when it closes.
 */
public interface IQuickView {

    void handleIntent(Intent intent);

    void onExit();
}
