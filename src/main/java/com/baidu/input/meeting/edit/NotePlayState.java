/*
 * Playback state of the result view. Tapping an item leaves playback for the edit state, and
 * entering this state clears the highlight map, sets pan mode for the soft keyboard and hides the
 * progress bar.
 */
package com.baidu.input.meeting.edit;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.baidu.input.meeting.ui.view.ResultView;
import com.baidu.ActionLogger;

/**
 * @desc 播放状态
 */

public class NotePlayState extends AbsNoteState{


    public NotePlayState(ResultView resultView) {
        super(resultView);
    }

    @Override
    public void onItemClick(View view) {
        // The state is switched before the click is forwarded, so the edit state handles this tap
        // as its first click.
        resultView.setResultViewState(resultView.getEditState());
        resultView.removeOldItemSpan();
        resultView.postEvent(3);
        resultView.getEditState().onItemClick(view);//设置编辑状态
        ActionLogger.getInstance().logAction(734);
    }

    @Override
    public void onFinish() {
        //do nothing
    }

    @Override
    public void onEnter() {
        resultView.getHlSentenceMap().clear();
        if(resultView.getContext() instanceof Activity)
            ( (Activity) resultView.getContext())
                    .getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        resultView.hasShowProgressBar(false);
    }

}
