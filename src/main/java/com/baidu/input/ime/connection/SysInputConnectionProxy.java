/*
 * Wraps an editor's InputConnection and forwards each call to it, answering null, 0 or false when
 * no connection was given. Calls that change the text first tell ImeInputConnHelper that input was
 * edited, and commitText also tells the smart predictor. When FontSizeAdjustManager reports
 * adjustment enabled, composing and committed text go through it instead of straight to the
 * editor, and finishComposingText recommits the whole extracted text through it. Calls added in
 * later Android releases are gated on the SDK level and report failure, or null, on older devices.
 */
package com.baidu.input.ime.connection;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import com.baidu.input.manager.FontSizeAdjustManager;
import com.baidu.input.pub.Global;

public class SysInputConnectionProxy implements
        InputConnection, IInputConnectionProxy {
    /**
     * May be null; every forwarding method checks it before use and then returns its neutral
     * answer.
     */
    private final InputConnection connection;

    /**
     * Package-private, so instances can only be created from inside this package.
     */
    SysInputConnectionProxy(InputConnection inputConnection) {
        connection = inputConnection;
    }

    @Override
    public InputConnection getConnection() {
        return connection;
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        if (connection == null) {
            return null;
        }
        return connection.getTextBeforeCursor(n, flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        if (connection == null) {
            return null;
        }
        return connection.getTextAfterCursor(n, flags);
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        if (connection == null) {
            return null;
        }
        return connection.getSelectedText(flags);
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        if (connection == null) {
            return 0;
        }
        return connection.getCursorCapsMode(reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        if (connection == null) {
            return null;
        }
        return connection.getExtractedText(request, flags);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // The helper is notified before the null check, so it hears of the edit even when there is
        // no connection; commitText is the one editing call that checks for null first.
        ImeInputConnHelper.getInstance().onInputEdited();
        if (connection == null) {
            return false;
        }
        return connection.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        ImeInputConnHelper.getInstance().onInputEdited();
        if (connection == null) {
            return false;
        }
        // deleteSurroundingTextInCodePoints exists only from API 24 (N); older devices get false
        // without any deletion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return connection.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
        }
        return false;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        ImeInputConnHelper.getInstance().onInputEdited();
        // With adjustment enabled, FontSizeAdjustManager does the composing and its result is
        // returned; otherwise the editor's own setComposingText is used.
        if (FontSizeAdjustManager.isAdjustEnabled()) {
            return FontSizeAdjustManager.setComposingText(connection, text, newCursorPosition);
        } else {
            if (connection == null) {
                return false;
            }
            return connection.setComposingText(text, newCursorPosition);
        }
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        ImeInputConnHelper.getInstance().onInputEdited();
        if (connection == null) {
            return false;
        }
        return connection.setComposingRegion(start, end);
    }

    @Override
    public boolean finishComposingText() {
        // Unlike the editing calls, finishing composition is not reported to ImeInputConnHelper.
        if (connection == null) {
            return false;
        }
        // With adjustment on, the whole extracted text becomes the composing region and is
        // committed again through FontSizeAdjustManager with the cursor after it. For example,
        // startOffset 5 and text "abc" give region 5..8. This path returns false and never calls
        // the editor's finishComposingText.
        if (FontSizeAdjustManager.isAdjustEnabled()) {
            // Goes through this proxy's getExtractedText, so the connection is already known to be
            // non-null here.
            ExtractedText extractedText =
                    getExtractedText(new ExtractedTextRequest(), 0);
            // A null or empty extracted text skips the rewrite and falls through to the normal
            // finish.
            if (extractedText != null &&
                    !TextUtils.isEmpty(extractedText.text)) {
                connection.setComposingRegion(extractedText.startOffset,
                        extractedText.text.length() + extractedText.startOffset);
                FontSizeAdjustManager.commitText(connection, extractedText.text, 1);
                return false;
            }
        }
        return connection.finishComposingText();
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (connection == null) {
            return false;
        }
        // Both notifications come after the null check, so a commit with no connection reports
        // nothing; Global.imeService must already be set here.
        ImeInputConnHelper.getInstance().onInputEdited();
        Global.imeService.getSmartPredictor().onTextCommitted();
        if (FontSizeAdjustManager.isAdjustEnabled()) {
            return FontSizeAdjustManager.commitText(connection, text, newCursorPosition);
        } else {
            return connection.commitText(text, newCursorPosition);
        }
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        // Completions, corrections, selection changes and key events all count as edits for
        // ImeInputConnHelper.
        ImeInputConnHelper.getInstance().onInputEdited();
        if (connection == null) {
            return false;
        }
        return connection.commitCompletion(text);
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        ImeInputConnHelper.getInstance().onInputEdited();
        if (connection == null) {
            return false;
        }
        return connection.commitCorrection(correctionInfo);
    }

    @Override
    public boolean setSelection(int start, int end) {
        ImeInputConnHelper.getInstance().onInputEdited();
        if (connection == null) {
            return false;
        }
        return connection.setSelection(start, end);
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        // Editor actions, context menu actions, batch edits, meta-state clearing, fullscreen
        // reports and private commands are forwarded without notifying ImeInputConnHelper.
        if (connection == null) {
            return false;
        }
        return connection.performEditorAction(editorAction);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        if (connection == null) {
            return false;
        }
        return connection.performContextMenuAction(id);
    }

    @Override
    public boolean beginBatchEdit() {
        if (connection == null) {
            return false;
        }
        return connection.beginBatchEdit();
    }

    @Override
    public boolean endBatchEdit() {
        if (connection == null) {
            return false;
        }
        return connection.endBatchEdit();
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        ImeInputConnHelper.getInstance().onInputEdited();
        if (connection == null) {
            return false;
        }
        return connection.sendKeyEvent(event);
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        if (connection == null) {
            return false;
        }
        return connection.clearMetaKeyStates(states);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        if (connection == null) {
            return false;
        }
        return connection.reportFullscreenMode(enabled);
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        if (connection == null) {
            return false;
        }
        return connection.performPrivateCommand(action, data);
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        if (connection == null) {
            return false;
        }
        // requestCursorUpdates exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return connection.requestCursorUpdates(cursorUpdateMode);
        }
        return false;
    }

    @Override
    public Handler getHandler() {
        if (connection == null) {
            return null;
        }
        // InputConnection.getHandler exists only from API 24; older devices get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return connection.getHandler();
        }
        return null;
    }

    @Override
    public void closeConnection() {
        if (connection == null) {
            return;
        }
        // closeConnection exists only from API 24; below that the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connection.closeConnection();
        }

    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        if (connection == null) {
            return false;
        }
        // commitContent exists only from API 25 (N_MR1); older devices get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return connection.commitContent(inputContentInfo, flags, opts);
        }
        return false;
    }
}
