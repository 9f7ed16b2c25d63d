/*
 * Lets an input method edit a FakeEditorView's private buffer and keeps the view in step with it.
 * Each edit records the editor's selection start and lets BaseInputConnection change the Editable
 * from getEditable, which is the editor's own buffer. It then calls refreshText, which runs
 * updateText on the main thread with that offset. Subclasses supply sendKeyEvent and
 * performPrivateCommand. Committed text can pass through an OnFilterListener, and setDisplayText
 * writes to a second TextView.
 */
package com.baidu.input.fakeview;

import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

public abstract class FakeInputConnection extends BaseInputConnection {

    protected final TextView textView;
    protected FakeEditorView editorView;
    private OnFilterListener filterListener;
    private CharSequence composingText;

    /**
     * Throws IllegalArgumentException unless targetView is a FakeEditorView and textView is a
     * TextView. The first is the edited view; the second only shows setDisplayText.
     */
    public FakeInputConnection(View targetView, View textView, boolean fullEditor) {
        super(targetView, fullEditor);
        if (targetView != null && targetView instanceof FakeEditorView) {
            editorView = (FakeEditorView) targetView;
        } else {
            throw new IllegalArgumentException("target view should not be null");
        }
        if (textView != null && textView instanceof TextView) {
            this.textView = (TextView) textView;
        } else {
            throw new IllegalArgumentException("target view should not be null");
        }

    }

    public void setFilterListener(OnFilterListener listener) {
        filterListener = listener;
    }

    @Override
    public abstract boolean sendKeyEvent(KeyEvent event);

    @Override
    public abstract boolean performPrivateCommand(String action, Bundle data);

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        boolean result = true;
        // A lone committed newline becomes an Enter key-up event through the subclass's
        // sendKeyEvent instead of being inserted.
        if (!TextUtils.isEmpty(text) && text.toString().equals("\n")) {
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } else {
            // The filter gets the committed text and the last composing text as the candidate, and
            // its result is what gets inserted.
            CharSequence realText = filterListener == null ? text :
                    filterListener.filterText(text.toString(), composingText == null ? null : composingText.toString());
            int offset = editorView.getSelectionStart();
            result = super.commitText(realText, newCursorPosition);
            // The refresh is silent unless the cursor goes right after the text (newCursorPosition
            // 1), so only that case raises onTextCursorMoved.
            refreshText(offset, newCursorPosition != 1);
        }
        return result;
    }

    @Override
    public boolean finishComposingText() {
        int offset = editorView.getSelectionStart();
        super.finishComposingText();
        // Refreshes silently and forgets the composing text, so a later commit passes a null
        // candidate to the filter.
        this.refreshText(offset, true);
        composingText = null;
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        // Kept for commitText, which hands it to the filter as the candidate.
        composingText = text;
        int offset = editorView.getSelectionStart();
        super.setComposingText(text, newCursorPosition);
        this.refreshText(offset, false);
        return true;
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        return super.getTextBeforeCursor(n, flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        return super.getTextAfterCursor(n, flags);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        ExtractedText text = new ExtractedText();
        // Always reported as single-line. The monitor flag returns the live Editable, otherwise a
        // String snapshot; only the text and selection fields are filled in.
        text.flags = ExtractedText.FLAG_SINGLE_LINE;
        if ((flags & InputConnection.GET_EXTRACTED_TEXT_MONITOR) != 0) {
            text.text = editorView.getText();
        } else {
            text.text = editorView.getText().toString();
        }
        text.selectionStart = editorView.getSelectionStart();
        text.selectionEnd = editorView.getSelectionEnd();
        return text;
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        return super.clearMetaKeyStates(states);
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        return false;
    }

    @Override
    public Editable getEditable() {
        return editorView.getText();
    }

    @Override
    public boolean beginBatchEdit() {
        // Batch edits are refused, so each edit refreshes the view on its own.
        return false;
    }

    @Override
    public boolean endBatchEdit() {
        return false;
    }

    @Override
    public boolean commitCompletion(CompletionInfo info) {
        return false;
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        // These give -1 when nothing is composing.
        int spanStart = getComposingSpanStart(getEditable());
        int spanEnd = getComposingSpanEnd(getEditable());
        // While a non-empty composition exists, the requested lengths are ignored and the
        // composition loses its last character instead: composing text over 0..5 is resent as its
        // first four characters. getOffsetBefore keeps surrogate pairs together.
        if(spanEnd > 0 && spanStart >= 0 && spanEnd > spanStart){
            final int newStart = TextUtils.getOffsetBefore(getEditable() , spanEnd);
            CharSequence charSequence =  getEditable().subSequence(spanStart , newStart);
            setComposingText(charSequence , 1);
        }else{
            int offset = editorView.getSelectionStart();
            // Without a composition the normal deletion runs and the refresh is not silent.
            super.deleteSurroundingText(leftLength, rightLength);
            refreshText(offset, false);
        }
        return true;
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        return 0;
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        return super.getSelectedText(flags);
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        // Only the search action is handled here, through performSearch on the editor. Other
        // actions go to BaseInputConnection, and the method returns true either way.
        switch (actionCode & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_SEARCH:
                editorView.performSearch();
                break;
            default:
                super.performEditorAction(actionCode);
                break;
        }
        return true;
    }

    public void setDisplayText(String field) {
        if (TextUtils.isEmpty(field))
            textView.setText("");
        textView.setText(field);
    }

    public void clearText(boolean silent) {
        // Clears the shared buffer and refreshes with offset 0; silent decides whether the
        // listener hears onTextCursorMoved or onCursorUpdated.
        getEditable().clear();
        if (editorView != null)
            refreshText(0, silent);
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        return super.setComposingRegion(start, end);
    }

    @Override
    public boolean setSelection(int start, int end) {
        int offset = editorView.getSelectionStart();
        boolean result = super.setSelection(start, end);
        // Only a collapsed selection moves the drawn cursor, passing the old and new selection
        // starts; a range only changes the buffer's selection.
        if (start == end) {
            refreshCursor(offset, editorView.getSelectionStart());
        }
        return result;
    }

    public int getEditorInputType() {
        return editorView.getInputType();
    }

    public int getEditorImeOptions() {
        return editorView.getImeOptions();
    }

    //call editorView method in UI Thread
    public void refreshText(final int offset, final boolean silent) {
        // A negative offset skips the refresh. Off the main thread the update is posted to the
        // view's queue, because view methods must run on the UI thread.
        if (offset >= 0) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                editorView.post(new Runnable() {
                    @Override
                    public void run() {
                        editorView.updateText(offset, silent);
                    }
                });
            } else {
                editorView.updateText(offset, silent);
            }
        }
    }

    public void refreshCursor(final int start, final int end) {
        // Same thread handling as refreshText; cursor moves from here are always silent.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            editorView.post(new Runnable() {
                @Override
                public void run() {
                    editorView.updateCursor(start, end, true);
                }
            });
        } else {
            editorView.updateCursor(start, end, true);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public FakeEditorView getEditorView() {
        return editorView;
    }
}
