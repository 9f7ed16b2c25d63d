/*
 * Treats the fake editor's search action as a confirm; the cursor and touch callbacks do nothing.
 */
package com.baidu.input.ime.aremotion.voiceinput;

import com.baidu.input.fakeview.FakeEditorView;

class CustomTagByKeyboradPanelSearchListener implements FakeEditorView.SearchEditorCursorListener {
    CustomTagByKeyboradPanel panel;

    @Override
    public void onTextCursorMoved(int selectionStart, CharSequence text) {

    }

    @Override
    public void onCursorUpdated(int candidatesStart, int candidatesEnd, int selectionStart, int selectionEnd, int newSelStart, int newSelEnd) {

    }

    @Override
    public void onSearch(CharSequence query) {
        // performClick runs the add button's click handling as if the user had tapped it.
        panel.addBtn.performClick();//模拟确定按钮点击
    }

    @Override
    public void onTouchReleased() {

    }
}
