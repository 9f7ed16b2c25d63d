/*
 * Turns voice bar state codes into hover accessibility events: state 9 sends a hover-enter event
 * and 10 a hover-exit event, each carrying the given text when it is not empty; state 7 and every
 * other code send nothing.
 */
package com.baidu.input.accessibility.delegate;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class VoiceBarAcsDelegate extends AbsAccessibilityEventDelegate {

    public void sendVoiceBarEvent(View host, String text, int state) {
        if (state != 7) {
            AccessibilityEvent event = null;
            switch (state) {
                case 9:
                    event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    break;
                case 10:
                    event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                    break;
                default:
                    break;
            }

            if (event != null) {
                if (!TextUtils.isEmpty(text)) {
                    event.getText().add(text);
                }
                sendAccessibilityEvent(host, event);
            }
        }

    }
}
