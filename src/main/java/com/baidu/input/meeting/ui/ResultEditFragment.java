/*
 * Handles edit-mode focus and highlighting for the speaker items shown by a ResultView, acting as
 * the view for a ResultEditPresenter it creates with itself. Item positions are turned into bound
 * EditText views through the layout manager and the list's view holders. Positions whose views are
 * not laid out yield null, and the edit callbacks then do nothing. restoreFocus maps a cursor
 * offset to a sentence, hands that sentence and its start offset to the presenter, and highlights
 * it. changeFocusItem and notifyItemChanged strip that highlight, or drop emptied items, when
 * focus leaves an item or editing ends.
 */
package com.baidu.input.meeting.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.input.R;
import com.baidu.input.meeting.NickNameHelper;
import com.baidu.input.meeting.ResultEditPresenter;
import com.baidu.input.meeting.VoicePrintNameHelper;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.meeting.edit.NoteRecordState;
import com.baidu.input.meeting.ui.view.IEditView;
import com.baidu.input.meeting.ui.view.ResultView;
import com.baidu.input.meeting.ui.view.ResultViewAdapter;
import com.baidu.input.pub.Global;

import java.util.List;

public class ResultEditFragment implements IEditView {

    private ResultView resultView;
    private Sentence focusSentence; // 编辑焦点句子
    private ResultEditPresenter editPresenter;

    public ResultEditFragment(ResultView resultView) {
        this.resultView = resultView;
        this.editPresenter = new ResultEditPresenter(this);
    }

    public ResultEditPresenter getEditPresenter() {
        return editPresenter;
    }

    /**
     * 根据光标位置找到焦点句子并高亮
     *
     * @param position  焦点item的position
     * @param itemIndex 光标在item中的位置
     */
    @Override
    public void restoreFocus(int position, int itemIndex) {
        // Positions outside the adapter's voice-print list are ignored, and an empty list rejects
        // every position.
        if (position < 0 || position > resultView.getAdapter().getVoicePrints().size() - 1) {
            return;
        }
        VoicePrintBean voicePrintBean = null;
        voicePrintBean = resultView.getAdapter().getVoicePrints().get(position);
        EditText contentView = getViewFromViewHolder(position);
        if (contentView != null) {
            // The cast relies on the EditText holding its text as a SpannableStringBuilder, so
            // spans can be changed in place.
            SpannableStringBuilder mSpannableBuilder = (SpannableStringBuilder) contentView.getText();
            List<Sentence> sentenceList = voicePrintBean.getSentences();
            int start = 0;
            int index = 0;
            // Walks the sentences, adding up content lengths until the cursor falls inside one; a
            // cursor exactly on a boundary belongs to the earlier sentence. With lengths 5 and 3,
            // itemIndex 5 picks sentence 0 at start 0, while itemIndex 6 picks sentence 1 at start
            // 5.
            while (index < sentenceList.size()) {
                Sentence s = sentenceList.get(index);
                int length = s.getContent().length();
                if (start <= itemIndex && (start + length) >= itemIndex) {
                    break;
                }
                start = start + length;
                index++;
            }
            // 未找到对应句子时退回到第一句
            if (index >= sentenceList.size()) {
                index = 0;
            }
            if (index < 0 || index >= sentenceList.size()) {
                return;
            }
            try {
                focusSentence = sentenceList.get(index);
                // The presenter receives the sentence together with its character start inside the
                // item.
                editPresenter.setFocusSentence(focusSentence, start);
                if (!resultView.isNotHLState()) {
                    resultView.setHlSentenceMap(position, focusSentence);
                }
                int end = start + focusSentence.getContent().length();
                // Any earlier foreground highlight is removed first; when highlighting is off, the
                // pausing span marks the sentence instead of the foreground span.
                mSpannableBuilder.removeSpan(resultView.getForeSpan());
                if (resultView.isNotHLState()) {
                    mSpannableBuilder.setSpan(resultView.getPausingSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    mSpannableBuilder.setSpan(resultView.getForeSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                // setTextKeepState reapplies the edited spans while keeping the cursor and
                // selection.
                contentView.setTextKeepState(mSpannableBuilder);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 离开某条item时，移除空item或清除其高亮
     *
     * @param position        离开的item位置
     * @param currentPosition 当前item位置
     */
    @Override
    public void changeFocusItem(int position, int currentPosition) {
        // Nothing happens unless both the item at currentPosition and the item being left are
        // currently laid out.
        EditText pauseTv = getViewFromViewHolder(currentPosition);
        if (pauseTv != null) {
            EditText contentView = getViewFromViewHolder(position);
            if (contentView != null) {
                SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) contentView.getText();
                if (TextUtils.isEmpty(spannableStringBuilder)) {
                    // An emptied item is removed or cleared unless empty last items are to be
                    // kept, a setting that voice-print mode overrides.
                    if (!resultView.isSaveLastEmptyItem() || resultView.isVoicePrintMode()) {
                        removeOrClearItem(position, spannableStringBuilder);
                    }
                } else if (!resultView.isNotePausing()) {
                    spannableStringBuilder.removeSpan(resultView.getForeSpan());
                    contentView.setTextKeepState(spannableStringBuilder);
                }
            }
        }
    }

    /**
     * 开始编辑
     */
    @Override
    public void refreshVoicePrints() {
        resultView.postEvent(1);
    }

    /**
     * 编辑结束
     */
    @Override
    public void notifyItemChanged(int position) {
        // imeService.hideSoft(true) runs first, whether or not the item's view can be found.
        if (Global.imeService != null) {
            Global.imeService.hideSoft(true);
        }
        EditText contentView = getViewFromViewHolder(position);
        if (contentView != null) {
            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) contentView.getText();
            if (TextUtils.isEmpty(spannableStringBuilder)) {
                if (!resultView.isSaveLastEmptyItem() || resultView.isVoicePrintMode()) {
                    removeOrClearItem(position, spannableStringBuilder);
                }
            } else {
                spannableStringBuilder.removeSpan(resultView.getForeSpan());
                // setText is used here rather than setTextKeepState, so the selection is not
                // carried over as it is on the focus-change path.
                contentView.setText(spannableStringBuilder);
            }
        }
        // After editing ends, a paused note refreshes its composing buffer, all sentence
        // highlights are dropped and event 2 is posted.
        if (resultView.isNotePausing()) {
            resultView.refreshComposingBuffer();
        }
        resultView.getHlSentenceMap().clear();
        resultView.postEvent(2);
    }

    /*
     * item为空时：
     * 如果是最后一条item，只清空其内容并保留该item；
     * 否则移除该item
     * */
    private void removeOrClearItem(int position, SpannableStringBuilder spannableStringBuilder) {
        // Example: with three items, an empty item at position 2 is kept, with its content reset
        // to an empty string and rebound, while an empty item at position 1 is removed from the
        // adapter.
        List<?> voicePrintBeanList = resultView.getAdapter().getVoicePrints();
        if (voicePrintBeanList != null && !voicePrintBeanList.isEmpty() &&
                position == voicePrintBeanList.size() - 1) {
            if (resultView.getAdapter().getVoicePrint(position) != null) {
                resultView.getAdapter().getVoicePrint(position).setContent("");
                resultView.getAdapter().notifyItemChanged(position);
            }
        } else {
            if (spannableStringBuilder != null) {
                spannableStringBuilder.removeSpan(resultView.getForeSpan());
            }
            // When user deleting all the character, should remove item
            resultView.getAdapter().removeItem(position);
        }
    }

    /**
     * 声纹重命名
     */
    public void renameVoicePrint(Context context, VoicePrintBean voicePrintBean) {
        // Renaming is refused while the view is in the recording state or when no voice print is
        // given.
        if (resultView.getCurrentState() instanceof NoteRecordState ||
                voicePrintBean == null) {
            return;
        }
        VoicePrintNameHelper helper = resultView.getVoicePrintNameHelper();
        helper.setVoicePrintInfo(voicePrintBean.getId(), voicePrintBean.getName());
        final String name = voicePrintBean.getName();
        String title = context.getString(R.string.input_vp_name);
        helper.showNameDialog(context, title, new NickNameHelper.OnNickNameEdit() {
            @Override
            public void onNickNameEdit(String newNickName, String oldNickName) {
                // The name captured before the dialog opened is compared with the old name
                // reported back, and ResultView is told only when they differ.
                if (!TextUtils.equals(name, oldNickName)) {
                    resultView.updateVoicePrintName(newNickName, oldNickName);
                }
            }
        });
    }

    public Sentence getFocusSentence() {
        return focusSentence;
    }

    /**
     * 将句子更新到数据库
     * @param sentence 被修改的句子
     */
    public void updateSentenceToDb(Sentence sentence) {
        resultView.updateSentenceToDb(sentence);
    }

    /**
     * Returns null when the position has no laid-out view, which callers treat as nothing to
     * update.
     */
    public EditText getViewFromViewHolder(int position) {
        ResultViewAdapter.NormalViewHolder viewHolder = getViewHolderById(position);
        if (viewHolder == null){
            return null;
        }
        return viewHolder.contentView;
    }

    public ResultViewAdapter.NormalViewHolder getViewHolderById(int position) {
        View view = null;
        view = resultView.getManager().findViewByPosition(position);
        if (view == null) {
            return null;
        }
        // The cast assumes every laid-out item uses a NormalViewHolder.
        return (ResultViewAdapter.NormalViewHolder)
                resultView.getListView().getChildViewHolder(view);
    }
}
