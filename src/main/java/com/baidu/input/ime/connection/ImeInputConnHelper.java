package com.baidu.input.ime.connection;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.baidu.input.pub.Global;

/**
 * Reads the text around the cursor of the current connection. The text before and after the
 * cursor is kept until the editor changes (an edit, a selection update, a new input start), so
 * repeated reads do not go to the editor again.
 */
public final class ImeInputConnHelper {

    private static final ImeInputConnHelper INSTANCE = new ImeInputConnHelper();

    private CharSequence cachedBefore;

    private int cachedBeforeLength;

    private CharSequence cachedAfter;

    private int cachedAfterLength;

    private ImeInputConnHelper() {
    }

    public static ImeInputConnHelper getInstance() {
        return INSTANCE;
    }

    public static ImeInputConnHelper getHelper() {
        return INSTANCE;
    }

    private static InputConnection currentConnection() {
        return Global.imeService != null ? Global.imeService.getCurrentInputConnection() : null;
    }

    public synchronized void onInputEdited() {
        cachedBefore = null;
        cachedAfter = null;
    }

    public void onStart() {
        onInputEdited();
    }

    public void onStop() {
        onInputEdited();
    }

    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd) {
        if (oldSelStart != newSelStart || oldSelEnd != newSelEnd) {
            onInputEdited();
        }
    }

    public synchronized CharSequence getTextBeforeCursor(int n, int flags) {
        if (flags == 0 && cachedBefore != null && cachedBeforeLength >= n) {
            int length = cachedBefore.length();
            return cachedBefore.subSequence(Math.max(0, length - n), length);
        }
        CharSequence text = getTextBefore(currentConnection(), n, flags);
        if (flags == 0 && text != null) {
            cachedBefore = text;
            cachedBeforeLength = n;
        }
        return text;
    }

    public synchronized CharSequence getTextAfterCursor(int n, int flags) {
        if (flags == 0 && cachedAfter != null && cachedAfterLength >= n) {
            return cachedAfter.subSequence(0, Math.min(n, cachedAfter.length()));
        }
        CharSequence text = getTextAfter(currentConnection(), n, flags);
        if (flags == 0 && text != null) {
            cachedAfter = text;
            cachedAfterLength = n;
        }
        return text;
    }

    public CharSequence getTextBeforeCursor(InputConnection ic, int n, int flags) {
        return getTextBefore(ic, n, flags);
    }

    public CharSequence getTextAfterCursor(InputConnection ic, int n, int flags) {
        return getTextAfter(ic, n, flags);
    }

    public CharSequence getTextBefore(InputConnection ic, int n, int flags) {
        return ic != null ? ic.getTextBeforeCursor(n, flags) : null;
    }

    public CharSequence getTextAfter(InputConnection ic, int n, int flags) {
        return ic != null ? ic.getTextAfterCursor(n, flags) : null;
    }

    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        InputConnection ic = currentConnection();
        return ic != null ? ic.getExtractedText(request, flags) : null;
    }
}
