/*
 * Keeps the edit page's focus state (bean position, sentence index and focused sentence) in a
 * NoteEditModel and passes focus and refresh requests on to the IEditView. setFocusSentence must
 * fill the model before updateFocusSentence can apply typed text back to that sentence.
 */
package com.baidu.input.meeting;

import android.text.TextUtils;

import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.meeting.ui.ResultEditFragment;
import com.baidu.input.meeting.ui.view.IEditView;

/**
 * 用于保存编辑页的数据,包括焦点句子, 焦点位置
 */

public class ResultEditPresenter {
    private NoteEditModel model;
    private IEditView view;

    public ResultEditPresenter(IEditView view) {
        this.view = view;
        model = new NoteEditModel();
    }

    /**
     * 修改焦点位置, 包括修改model中的焦点索引, 调用view的方法去更改焦点位置
     *
     * @param position 声纹源数据中焦点voiceprint的索引
     * @param offset   声纹源数据中焦点voiceprint的焦点sentence的索引
     */
    public void setFocusPosition(int position, int offset) {
        // The view is told to move focus from the old item only when the position really changes;
        // focus is restored in either case.
        if (model.getPosition() != position) {
            view.changeFocusItem(model.getPosition(), position);
            model.setPosition(position);
        }
        applyFocus(position, offset);
    }

    /**
     * 恢复焦点
     */
    public void applyFocus(int position, int offset) {
        view.restoreFocus(position, offset);
    }

    /**
     * 更新声纹页面
     */
    public void refreshView() {
        view.refreshVoicePrints();
    }

    public void notifyPositionChanged() {
        view.notifyItemChanged(model.getPosition());
    }

    public int getFocusPosition() {
        return model.getPosition();
    }

    public Sentence getFocusSentence() {
        return model.getSentence();
    }

    public int getSentenceIndex() {
        return model.getOffset();
    }

    /**
     * Returns true only when the focused sentence is found in the bean by id and the new text
     * differs from what that sentence holds. No model sentence, a null bean or unchanged text all
     * return false.
     */
    public boolean updateFocusSentence(CharSequence charSequence, VoicePrintBean voicePrintBean) {
        boolean isSafe = false;
        Sentence sentence = model.getSentence();
        if (sentence != null && voicePrintBean != null && voicePrintBean.getSentences() != null) {
            for (int i = 0; i < voicePrintBean.getSentences().size(); i++) {
                Sentence item = voicePrintBean.getSentences().get(i);
                if (TextUtils.equals(item.getSentenceId(), sentence.getSentenceId())
                        && !TextUtils.equals(charSequence, item.getContent())) {
                    // The text is written to the model's sentence, and then the bean rebuilds its
                    // combined content from its sentences.
                    sentence.setContent(charSequence.toString());
                    voicePrintBean.refreshContent();
                    // The sentence is saved to the database only when the view is a
                    // ResultEditFragment; any other view gets only the in-memory change.
                    if (view instanceof ResultEditFragment) {
                        BDLog.i("dev-edit", "full : " + voicePrintBean.getContent()
                                + "\n" + "update sentence : " + sentence);
                        ((ResultEditFragment) view).updateSentenceToDb(sentence);
                    }
                    isSafe = true;
                    break;
                }
            }
        }
        return isSafe;
    }

    public void setFocusSentence(Sentence sentence, int index) {
        model.setSentence(sentence);
        model.setOffset(index);
    }
}
