package com.baidu.input.pub;

import android.widget.Toast;

/**
 * Shows a toast from the keyboard, which has no activity of its own: it uses the application
 * context, and a new toast replaces the one still showing.
 */
public final class KeyboardToastCompat {

    private static Toast current;

    private KeyboardToastCompat() {
    }

    public static void show(CharSequence text, boolean longDuration) {
        if (Global.getAppContext() == null || text == null) {
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(Global.getAppContext(), text,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        current.show();
    }

    public static void show(int resId, boolean longDuration) {
        if (Global.getAppContext() != null) {
            show(Global.getAppContext().getText(resId), longDuration);
        }
    }

    public static void showToast(CharSequence text, boolean longDuration) {
        show(text, longDuration);
    }

    public static void showToast(int resId, boolean longDuration) {
        show(resId, longDuration);
    }

    public static void showToastText(CharSequence text, boolean longDuration) {
        show(text, longDuration);
    }

    public static void showResToast(int resId, boolean longDuration) {
        show(resId, longDuration);
    }
}
