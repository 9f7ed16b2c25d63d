package com.baidu.input.manager;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.inputmethod.InputConnection;

/**
 * Sends typed text at a chosen font size: while a size is set, committed and composing text
 * carry it as a size span. No size is set by default, so text goes out unchanged.
 */
public final class FontSizeAdjustManager {

    private static int textSizeSp;

    private FontSizeAdjustManager() {
    }

    public static boolean isAdjustEnabled() {
        return textSizeSp > 0;
    }

    public static boolean isAdjusting() {
        return isAdjustEnabled();
    }

    private static CharSequence sized(CharSequence text) {
        if (!isAdjustEnabled()) {
            return text;
        }
        SpannableString s = new SpannableString(text);
        s.setSpan(new AbsoluteSizeSpan(textSizeSp, true), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return s;
    }

    public static boolean commitText(InputConnection connection, CharSequence text,
            int newCursorPosition) {
        return connection != null && connection.commitText(sized(text), newCursorPosition);
    }

    public static boolean setComposingText(InputConnection connection, CharSequence text,
            int newCursorPosition) {
        return connection != null && connection.setComposingText(sized(text), newCursorPosition);
    }
}
