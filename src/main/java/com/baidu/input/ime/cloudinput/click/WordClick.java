/*
 * Commits a suggestion word to the editor. For types 9 and 10, up to 15 characters before the
 * cursor are deleted first. With hideSoftAfter set, the keyboard is hidden and the editor is
 * submitted 300 ms later. Otherwise the input state is reset and the runner is restarted so typing
 * can continue. A null word does nothing, and handleClick always returns true.
 */
package com.baidu.input.ime.cloudinput.click;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.aiboard.ImeService;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.pub.Global;
import com.baidu.LogcatSuStats;

/**
 * 薄荷文本点击事件。<br>
 * 关联词上屏，以及根据规则是否保持键盘<br>
 */
public class WordClick implements IClickListener {
    // 联想词
    private String word;
    // 联想词类型
    private int wordType;
    // 是否需要隐藏键盘
    private boolean hideSoftAfter;

    public WordClick(String word, int wordType, boolean hideSoftAfter) {
        this.word = word;
        this.wordType = wordType;
        this.hideSoftAfter = hideSoftAfter;
    }

    @Override
    public boolean handleClick() {
        if (word != null) {
            if ((wordType == 9 || wordType == 10)
                    && Global.imeService != null) {
                InputConnection inputConnection = Global.imeService.getCurrentInputConnection();
                if (inputConnection != null) {
                    // Removes up to 15 characters before the cursor and none after it, before the
                    // word is inserted.
                    inputConnection.deleteSurroundingText(15, 0);
                }
            }
            Global.imeService.inputEventHandler.commitText(word);
            if (hideSoftAfter) {
                sendEnterAction();
                Global.imeService.hideSoft(true);
            } else {
                // Clearing the code buffer and the input state means the next keystroke starts a
                // new composition.
                ImeService.inputCodeHandler.clearBuffer();
                ImeService.inputCodeHandler.reset();
                Global.imeService.inputEventHandler.resetState();
                Global.imeService.keymapState.useFactory = true;
                Global.imeService.startRunner(0);
            }
        }
        return true;
    }

    /**
     * 延迟300ms发送回车键或当前编辑框的ImeAction。
     */
    private void sendEnterAction() {
        int enterAction = Global.imeService.imeOptions;
        // A negative imeOptions value, or a getHighOption result above IME_MASK_ACTION, falls back
        // to UNSPECIFIED, which sends a plain Enter key.
        if (enterAction < 0
                || Global.imeService.getHighOption(enterAction) > EditorInfo.IME_MASK_ACTION) {
            enterAction = EditorInfo.IME_ACTION_UNSPECIFIED;
        }

        // The no-argument Handler runs on the calling thread's looper.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                // UNSPECIFIED and NONE send an Enter key event; any other action, for example
                // IME_ACTION_SEARCH, goes to performEditorAction with that value.
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_NONE:
                        Global.imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);

                    Stats.get(LogcatSuStats.class).record(3, String.valueOf(10));
                    break;
                default:
                    InputConnection connection = Global.imeService.getCurrentInputConnection();
                    if (connection != null) {
                        connection.performEditorAction(msg.arg1);
                    }
                    break;
                }
            }
        };

        Message msg = Message.obtain();
        msg.arg1 = enterAction;
        // The message runs 300 ms after posting, so it comes after the hideSoft call in
        // handleClick has already run.
        handler.sendMessageDelayed(msg, 300);
    }
}
