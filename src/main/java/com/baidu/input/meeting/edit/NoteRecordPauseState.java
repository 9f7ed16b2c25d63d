/*
 * Paused-recording state. A tap switches to the edit state and forwards the click to it; entering
 * uses pan mode, hides the progress bar and clears the highlight map.
 */
package com.baidu.input.meeting.edit;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.baidu.input.meeting.ui.view.ResultView;
import com.baidu.ActionLogger;

/**
 * 录音暂停状态
 */

public class NoteRecordPauseState extends AbsNoteState{

    public NoteRecordPauseState(ResultView resultView) {
        super(resultView);
    }

    @Override
    public void onItemClick(View view) {

        // Unlike playback, no old item span is removed and no event is posted before forwarding.
        resultView.setResultViewState(resultView.getEditState());
        resultView.getEditState().onItemClick(view);
        ActionLogger.getInstance().logAction(742);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEnter() {
        if(resultView.getContext() instanceof Activity)
            ( (Activity) resultView.getContext())
                    .getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        resultView.hasShowProgressBar(false);
        resultView.getHlSentenceMap().clear();
    }
}
