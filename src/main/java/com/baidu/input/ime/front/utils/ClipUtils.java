package com.baidu.input.ime.front.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;

/**
 * ClipboardManager related utils.
 */
public class ClipUtils {
    private ClipUtils() {
        // we don't want this class to be instantiated.
    }

    /**
     * Copies a string to clipboard. It does nothing if {@code text} is null or
     * empty.
     *
     * @param text Text to copy to the clipboard.
     */
    @SuppressLint("NewApi")
    public static void copyText(Context context, String text) {
        // Null and "" are ignored, but a single space is copied.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        try {
            Object service = context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Below API 11 the service is cast to the older android.text.ClipboardManager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ((ClipboardManager) service).setText(text);

            } else {
                ClipData mClipData = ClipData.newPlainText("text_label", text);
                ((android.content.ClipboardManager) service)
                        .setPrimaryClip(mClipData);
            }

        } catch (Exception e) {
            // ignore.
        }
    }

    /**
     * Gets text from clipboard.
     *
     * @param context Context of the caller.
     * @return The text from clipboard, null if there is none or an exception occurs.
     */
    @SuppressLint("NewApi")
    public static CharSequence getClipText(Context context) {
        // Only the first item is read. Its getText is null when the item holds no text, such as a
        // URI or intent. Any exception also gives null.
        try {
            Object service = context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return ((ClipboardManager) service).getText();
            } else {
                android.content.ClipboardManager cm = (android.content.ClipboardManager) service;
                ClipData data = cm.getPrimaryClip();
                if (data != null && data.getItemCount() > 0) {
                    return data.getItemAt(0).getText();
                }
            }
        } catch (Exception e) {
            // ignore.
        }

        return null;
    }
}
