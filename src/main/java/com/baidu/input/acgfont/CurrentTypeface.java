package com.baidu.input.acgfont;

import android.graphics.Typeface;

/**
 * The typeface the app's own views and paints draw with; the system font until one is chosen.
 */
final class CurrentTypeface {
    private static volatile Typeface typeface;

    private CurrentTypeface() {
    }

    static boolean isSet() {
        return typeface != null;
    }

    static Typeface get() {
        Typeface current = typeface;
        return current != null ? current : Typeface.DEFAULT;
    }

    static void set(Typeface value) {
        typeface = value;
    }
}
