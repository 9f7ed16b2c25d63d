/*
 * Recording state. Taps on items are ignored, finishing moves to the play state, and entering
 * scrolls to the newest item with the cursor at the end of its text.
 */
package com.baidu.input.meeting.edit;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.baidu.input.meeting.ui.view.ResultView;

/**
 * 录音状态
 */

public class NoteRecordState extends AbsNoteState {

    public NoteRecordState(ResultView resultView) {
        super(resultView);
      
    }

    @Override
    public void onItemClick(View view) {

    }


    @Override
    public void onFinish() {
        resultView.setResultViewState(resultView.getPlayState());
    }

    @Override
    public void onEnter() {
        // Any exception thrown while scrolling or placing the cursor is swallowed, so the
        // soft-input mode below is still applied.
        try {
            // The newest item is the last adapter position; with 5 items, pos is 4.
            int pos = resultView.getListView().getAdapter().getItemCount() - 1;
            resultView.getManager().scrollToPosition(pos);
            EditText currentEditText = resultView.getViewFromViewHolder(pos);
            if(currentEditText!=null) {
                currentEditText.setSelection(currentEditText.getText().length());
            }
        }catch (Exception e){

        }
        if(resultView.getContext() instanceof Activity)
            ( (Activity) resultView.getContext())
                    .getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

}
