/*
 * Hosts a tag editor typed on the keyboard: a fake editor whose text is the tag, a clear button
 * and an add button. Helper classes in this package use its package-private members: the click
 * listeners call onClearClick and onConfirmClick, the filter calls clearText, the keymap
 * interceptor moves the candidate view in and sets keyboardAdded, and the search listener taps
 * addBtn. Hiding or detaching the panel runs releaseInputConnection, which clears keyboardAdded.
 * When a fake connection is current, it also clears that connection, posts InputConnectionEvent(0)
 * and unregisters it.
 */
package com.baidu.input.ime.aremotion.voiceinput;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.baidu.input.R;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.fakeview.FakeEditorView;
import com.baidu.input.fakeview.FakeInputConnection;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.inputconnection.InputConnectionEvent;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

public class CustomTagByKeyboradPanel extends LinearLayout implements TextWatcher {
    SearchInputConnection inputConnection;

    private View clearBtn;
    View addBtn;
    private FakeEditorView et;
    IKeyboardInputController inputController;
    boolean keyboardAdded;

    private View.OnClickListener addLis;

    /**
     * The keyboard is refreshed before clearing. The clear itself goes through the current fake
     * connection, so nothing is cleared while another connection is active.
     */
    final void onClearClick(View v) {
        if (inputController != null) {
            inputController.refreshKeyboard();
        }
        clearText();
    }

    final void onConfirmClick(View v) {
        // An empty tag skips the length check and still reaches the listener. An 8-character tag
        // shows the limit toast and stops here.
        String tag = getTag();
        // tags are limited to 7 characters
        if (!TextUtils.isEmpty(tag) && tag.length() > 7) {
            KeyboardToastCompat.showToast(
                    R.string.aremotion_voice_input_max,
                    false);
            return;
        }
        if (addLis != null) addLis.onClick(v);
    }

    public void setOnConfirmClick(View.OnClickListener lis) {
        addLis = lis;
    }

    final void clearText() {
        if (Global.imeService.getCurrentInputConnection() instanceof FakeInputConnection) {
            ((FakeInputConnection) Global.imeService
                    .getCurrentInputConnection())
                    .performPrivateCommand("clear_text", null);
        }
    }

    public void releaseInputConnection() {
        keyboardAdded = false;
        if(Global.imeService.getCurrentInputConnection() instanceof FakeInputConnection) {
            ((FakeInputConnection) Global.imeService
                    .getCurrentInputConnection()).clearText(false);
            InnerEventBus.getInstance().post(
                    new InputConnectionEvent(0));
            Global.imeService.setFakeInputConnection(null);
            inputController.restoreAndClear(false);
        }
    }

    /**
     * Overrides View.getTag so the panel's tag is the editor's current text rather than a stored
     * object.
     */
    @Override
    public String getTag() {
        return et.getText().toString();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility != VISIBLE) {
            releaseInputConnection();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseInputConnection();
        super.onDetachedFromWindow();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Keeps the buttons in step with the text: empty text disables add and hides clear.
     */
    @Override
    public void afterTextChanged(Editable s) {
        boolean isEmpty = TextUtils.isEmpty(s);
        addBtn.setEnabled(!isEmpty);
        clearBtn.setVisibility(isEmpty ? GONE : VISIBLE);
    }

    /**
     * A view can have only one parent, so callers remove it here before adding it elsewhere. The
     * cast assumes the parent is a ViewGroup.
     */
    final void detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    protected CustomTagByKeyboradPanel() {
        super(null);
    }
}
