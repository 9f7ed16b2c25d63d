package com.baidu.input.ime.searchservice;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.fakeview.FakeInputConnection;

/**
 * The connection the keyboard types into while an editor of its own panels (the search bar, the
 * AR tag editor, the game corpus editor) has the focus. The second view shows the chosen search
 * category; "clear_text" and "clear_category" clear the text and the category.
 */
public class SearchInputConnection extends FakeInputConnection {

    public SearchInputConnection(View targetView, View textView, boolean fullEditor) {
        super(targetView, textView, fullEditor);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    deleteSurroundingText(1, 0);
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    performEditorAction(EditorInfo.IME_ACTION_SEARCH);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        if ("clear_text".equals(action)) {
            onClearText(false);
            return true;
        } else if ("clear_category".equals(action)) {
            setDisplayText("");
            return true;
        }
        return false;
    }

    protected void onClearText(boolean isResponse) {
        clearText(isResponse);
    }
}
