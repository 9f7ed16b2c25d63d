/*
 * Connects the clipboard card view to its model. setContentClipboard cleans the clipboard text,
 * gives it to the view and asks the model to format it. workToSeg asks the model to split text
 * into segments, and its callbacks either fill the view's flow layout or show the failure state.
 * sendToCommitText writes a chosen piece into the focused editor through the IME service's current
 * input connection. The first commit saves and clears up to 2000 characters on each side of the
 * cursor. Each later commit removes only what the previous one wrote, so every commit for one card
 * has to go through this same instance.
 */
package com.baidu.input.ime.front.smartclipboard.presenter;

import android.text.SpannableStringBuilder;
import android.view.inputmethod.InputConnection;

import com.baidu.input.ime.front.smartclipboard.callback.ClipContentCallback;
import com.baidu.input.ime.front.smartclipboard.callback.SegCallback;
import com.baidu.input.ime.front.smartclipboard.model.ISmartClipboardModel;
import com.baidu.input.ime.front.smartclipboard.model.SmartClipboardModel;
import com.baidu.input.ime.front.smartclipboard.view.ISmartClipboardView;
import com.baidu.input.pub.Global;

import java.util.List;

public class SmartClipboardPresenter implements ISmartClipboardPresenter {

    private ISmartClipboardModel model;
    private ISmartClipboardView view;
    /**
     * Limit, in characters, on how much text on each side of the cursor the first commit reads and
     * then deletes.
     */
    private final int MAX_CURSOR_ABOUT = 2000;
    private CharSequence mInitBeforeCursorStr = "";
    private CharSequence mInitAfterCursorStr = "";
    /**
     * Cleared by the first commit that finds an input connection, so the saved surrounding text is
     * captured once per presenter and reused by every later commit.
     */
    private boolean isFirstTouchSeg = true;
    /**
     * Length of the text written by the last commit, which now sits just before the cursor.
     */
    private int mLastCommitLength = 0;


    public SmartClipboardPresenter(ISmartClipboardView view) {
        model = new SmartClipboardModel();
        this.view = view;
    }

    @Override
    public ISmartClipboardPresenter setContentClipboard(String initContent) {
        //合并连续的换行
        initContent = initContent.replaceAll("[\n\n]+","\n");
        // The view stores the cleaned text before the model's callbacks run, so segmenting or
        // committing the whole clip later uses "a\nb" rather than "a\n\n\nb".
        view.setInitContent(initContent);
        model.dealWithClipContent(initContent, new ClipContentCallback() {
            @Override
            public void success(SpannableStringBuilder spannableStringBuilder) {
                view.setTextClip(spannableStringBuilder);
            }

            @Override
            public void fail(String fail) {
                view.displaySegFail(fail);
            }

            @Override
            public void click() {
                // A click reported from the formatted clip text closes the card.
                view.dismiss();
            }
        });
        return this;
    }

    @Override
    public void workToSeg(String beSegContent) {
        model.requestSeg(beSegContent, new SegCallback() {
            @Override
            public void segRequestSuccess(List<String> listSegs) {
                view.addAllItemToSegFlowLayout(listSegs);
                view.displayAfterSeg();
            }

            @Override
            public void segRequestFail(String message) {
                view.displaySegFail(message);
            }
        });
    }

    @Override
    public void sendToCommitText(String content) {
        InputConnection inputConnection = Global.imeService.getCurrentInputConnection();
        if (inputConnection != null) {
            if (isFirstTouchSeg) {
                isFirstTouchSeg = false;
                mInitBeforeCursorStr = inputConnection.getTextBeforeCursor(MAX_CURSOR_ABOUT,
                        0);
                mInitAfterCursorStr = inputConnection.getTextAfterCursor(MAX_CURSOR_ABOUT, 0);
                inputConnection.deleteSurroundingText(MAX_CURSOR_ABOUT, MAX_CURSOR_ABOUT);
            } else {
                // Example: with "ab" before the cursor, "cd" after it and content "x", the first
                // commit writes "abxcd" and records length 5. The next call deletes 5 characters
                // before the cursor, which is exactly that text, because commitText with 1 left
                // the cursor after it.
                inputConnection.deleteSurroundingText(mLastCommitLength, 0);
            }
            // The first commit removes up to 2000 characters on each side, later commits remove the
            // previous commit; then writes before + content + after and puts the cursor after all of it.
            String commit = mInitBeforeCursorStr + content + mInitAfterCursorStr;
            mLastCommitLength = commit.length();
            inputConnection.commitText(commit, 1);
        }
    }
}
