/*
 * Base for the note states, holding the ResultView that each state's callbacks read and change.
 */
package com.baidu.input.meeting.edit;

import com.baidu.input.meeting.ui.view.ResultView;

public abstract class AbsNoteState implements INoteState {

    protected ResultView resultView;

    public AbsNoteState(ResultView resultView){
        this.resultView = resultView;
    }
}
