/*
 * Keeps the handwriting text in three parts: text before the cursor, a composing segment and text
 * after. It mirrors their concatenation into the editor as composing text through the current
 * InputConnection. showComposing and show move recognized codes between the composing segment and
 * textBefore. deleteLast and clearAll shrink the buffer. updateDraw commits everything, puts the
 * cursor at the end and empties the buffers. onUpdateSelection records where the composing region
 * starts, restores the cursor after the handler's own updates through pendingOffset, or re-cuts
 * the text at a cursor the user moved while Global.featureFlags[56] is set.
 */
package com.baidu.input.ime.handwriting.modified;

import android.view.inputmethod.InputConnection;

import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.handwriting.IHandWritingComposeDrawer;
import com.baidu.input.pub.Global;

public class HandWritingComposeHandler implements IHandWritingComposeDrawer {
    private InputEventHandler inputHandler;

    /**
     * Joined in this order by getFullText; splitText expects the editor cursor at the end of
     * textBefore plus textComposing.
     */
    private String textBefore;
    private String textAfter;
    private String textComposing;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_COMPOSING = 1;
    private static final int STATE_AFTER_GESTURE = 2;
    /**
     * STATE_COMPOSING means show() can still fold textComposing into textBefore;
     * STATE_AFTER_GESTURE makes deleteLast drop textComposing whole and makes splitText treat it
     * as a range.
     */
    private int state;

    //绘制编码基准
    private int offset = -1;
    /**
     * offset is the editor position where the composing region starts, taken from candidatesStart
     * (-1 before any update); pendingOffset is a cursor position inside the full text that the
     * next onUpdateSelection applies once and then resets to -1.
     */
    private int pendingOffset = -1;

    public HandWritingComposeHandler(InputEventHandler handler) {
        this.inputHandler = handler;

        textBefore = "";
        textAfter = "";
        textComposing = "";

        state = STATE_NORMAL;
        // Flag 56 starts cleared, so onUpdateSelection takes its non-split branch until something
        // sets it.
        Global.featureFlags[56] = false;
    }

    public String getFullText() {
        return textBefore + textComposing + textAfter;
    }

    @Override
    public void setDrawHolder(DrawHolder holder) {

    }

    @Override
    public void dismiss() {

    }

    /**
     * 写毕修改
     */
    @Override
    public void updateDraw() {
        // Puts the cursor after the whole buffer (offset 10 and text "abc" give 13..13), then
        // commits the composing text; with no connection this is skipped but the buffers are still
        // cleared.
        InputConnection conn = Global.imeService.getCurrentInputConnection();
        if (null != conn) {
            int len = getFullText().length();
            conn.setSelection(offset + len, offset + len);
            conn.finishComposingText();
        }
        refreshInputState();

        Global.featureFlags[56] = false;
        textBefore = "";
        textAfter = "";
        textComposing = "";
        pendingOffset = -1;

        //退出手写
        Global.featureFlags[11] = false;
        // postInvalidate asks the keyboard view to redraw and may be called off the UI thread.
        inputHandler.imeService.softKeyboardView.postInvalidate();
    }

    /**
     * Sends the full text with newCursorPosition 1, which places the editor cursor after it, and
     * records where the cursor really belongs; e.g. before "ab", composing "c", after "de" gives
     * pendingOffset 3 while the editor cursor first lands after "abcde".
     */
    private void updateComposing() {
        if (null != Global.imeService.getCurrentInputConnection()) {
            pendingOffset = textBefore.length() + textComposing.length();
            Global.imeService.getCurrentInputConnection().setComposingText(getFullText(), 1);
        }
    }

    /**
     * Resets the input handler and, only when its current key code is 0, runs its update as well.
     */
    private void refreshInputState() {
        inputHandler.resetState();
        if (inputHandler.currentKey.code == 0) {
            inputHandler.update();
        }
    }

    /**
     * 显示编码（最新编码）
     *
     * @param code    编码字符串
     * @param compose true表示该编码需要参与组词，false表示该编码无组词意义，只是作为输入态显示用
     */
    @Override
    public
    final void showComposing(String code, boolean compose) {
        // A null code is ignored; with compose false the code is appended to textBefore and any
        // composing segment is discarded rather than kept.
        if (code != null) {
            if (compose) {
                textComposing = code;
                state = STATE_COMPOSING;
            } else {
                textComposing = "";
                textBefore += code;
                state = STATE_NORMAL;
            }
            updateComposing();
        }
    }

    @Override
    public
    void show() {
        // No effect outside STATE_COMPOSING, so calling it twice is harmless.
        if (state == STATE_COMPOSING) {
            textBefore += textComposing;
            textComposing = "";
            state = STATE_NORMAL;
        }
    }

    /**
     * In STATE_AFTER_GESTURE the whole composing segment goes; otherwise it is first folded into
     * textBefore and one character is cut (before "ab", composing "c" becomes "ab"). Once the full
     * text, textAfter included, is empty, updateDraw ends the session.
     */
    public final void deleteLast() {
        if (state == STATE_AFTER_GESTURE) {
            textComposing = "";
            state = STATE_NORMAL;
            updateComposing();
        } else {
            show();
            if (textBefore.length() != 0) {
                textBefore = textBefore.substring(0, textBefore.length() - 1);
                updateComposing();
            }
        }
        if (getFullText().length() == 0) {
            updateDraw();
        }
    }

    public final void clearAll() {
        textBefore = "";
        textAfter = "";
        textComposing = "";
        state = STATE_NORMAL;
        // The empty composing text is pushed before updateDraw commits, so the editor region is
        // emptied rather than committed.
        updateComposing();
        updateDraw();
    }

    @Override
    public
    boolean handleKeyDown(int keyCode) {
        return false;
    }

    /**
     * 手写状态下事件监听
     */
    @Override
    public
    boolean handleKeyUp(int keyCode) {
        // Keys other than the four handled codes stay unconsumed so the caller can process them.
        boolean consumed = true;

        switch (keyCode) {
            case 40:
                clearAll();
                break;
            case 38:
                // Ends handwriting when no candidates are shown, or when keyboardType is not 2 and
                // editAfterHandWrite is off; otherwise the key passes on.
                if (!inputHandler.getCandState().isShowingCandidates()
                        || (Global.keyboardType != 2 && !ImePref.editAfterHandWrite)) {
                    updateDraw();
                } else { //触屏向上结束手写录入，进入后续编辑状态
                    consumed = false;
                }
                break;
            case 36:
                refreshInputState();
                deleteLast();
                break;
            case 39:
                updateDraw();
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        // Equal bounds mean the editor reports no composing region, so there is nothing to map the
        // cursor against.
        if (candidatesStart == candidatesEnd) return;

        offset = candidatesStart;
        // Cursor position relative to the region start; candidatesStart 10 and newSelStart 12 give
        // 2. Only a collapsed cursor is handled, so end equals start.
        final int start = newSelStart - offset;
        final int end = start;
        if (Global.featureFlags[56]) {
            InputConnection conn = Global.imeService.getCurrentInputConnection();
            // Right after updateComposing the editor cursor sits after the whole buffer; this
            // moves it back to the recorded spot once.
            if (pendingOffset >= 0) {
                conn.setSelection(offset + pendingOffset, offset + pendingOffset);
                pendingOffset = -1;
            } else if (start < 0 || start > getFullText().length()) {
                updateDraw();
                if (conn != null) {
                    conn.setSelection(offset + start, offset + start);
                }
            } else {
                splitText(start, end);
            }
        } else if (Global.composeText != null && start != Global.composeText.length()) {
            refreshInputState();
        }

    }

    /**
     * Callers pass 0 <= start <= full length. Only when the new range differs from where this
     * handler places the cursor is the full text re-cut; "abcde" with start and end 2 gives "ab",
     * "" and "cde", and an empty middle means STATE_NORMAL.
     */
    private void splitText(int start, int end) {
        String textAll = getFullText();
        int oldStart;
        int oldEnd;

        if (state == STATE_AFTER_GESTURE) {
            oldStart = textBefore.length();
            oldEnd = oldStart + textComposing.length();
        } else {
            oldStart = textBefore.length() + textComposing.length();
            oldEnd = oldStart;
        }

        if (oldStart != start || oldEnd != end) {
            refreshInputState();
            textBefore = textAll.substring(0, start);
            textComposing = textAll.substring(start, end);
            textAfter = textAll.substring(end);

            if (textComposing.length() == 0) {
                state = STATE_NORMAL;
            } else {
                state = STATE_AFTER_GESTURE;
            }
        }
    }
}
