/*
 * Dispatches messages to a note list view that is held only weakly. Codes 0, 1 and 2 show the
 * title, hide the soft keyboard and rescroll; any other code is ignored.
 */
package com.baidu.input.meeting;

import android.os.Message;

import com.baidu.input.meeting.ui.view.INoteListView;

public class NoteListHandler extends WeakHandler<INoteListView> {

    public NoteListHandler(INoteListView activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        INoteListView activity = getReferent();
        // The view may already have been collected, and the message is then dropped.
        if (activity == null) {
            return;
        }

        switch (msg.what) {
            case 0:
                activity.showTitle();
                break;
            case 1:
                activity.hideSoftKeyboard();
                break;
            case 2:
                activity.rescroll();
                break;

            default:
                break;
        }
    }
}
