package com.baidu.input.accessibility;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Helpers for the hover events that touch exploration sends to the keyboard views.
 */
public final class AccessibilityUtil {

    private AccessibilityUtil() {
    }

    /**
     * A copy the caller may change and must recycle.
     */
    public static MotionEvent copyEvent(MotionEvent event) {
        return MotionEvent.obtain(event);
    }

    /**
     * Tells the screen reader that the finger entered or left the view.
     */
    public static void sendHoverEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                break;
            default:
                break;
        }
    }

    /**
     * Ends an explored touch: when the finger has left, the view says so.
     */
    public static void afterTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            sendHoverEvent(view, event);
        }
    }
}
