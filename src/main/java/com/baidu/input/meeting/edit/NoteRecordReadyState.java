/*
 * Layout state before recording starts. A tap switches to the edit state and forwards the click;
 * entering only hides the progress bar.
 */
package com.baidu.input.meeting.edit;

import android.view.View;

import com.baidu.input.meeting.ui.view.ResultView;
import com.baidu.ActionLogger;

/**
 * 录音开始初始布局状态
 */

public class NoteRecordReadyState extends AbsNoteState {

    public NoteRecordReadyState(ResultView resultView) {
        super(resultView);
      
    }

    @Override
    public void onItemClick(View view) {
        resultView.setResultViewState(resultView.getEditState());
        resultView.getEditState().onItemClick(view);
        ActionLogger.getInstance().logAction(742);
    }

    @Override
    public void onFinish() {

    }

    /**
     * Leaves the soft-input mode unchanged, unlike the other states.
     */
    @Override
    public void onEnter() {
        resultView.hasShowProgressBar(false);
    }
}
