/*
 * Runnable that loads one note's full detail from DBManager and posts it to the edit model's
 * handler thread, storing the posted runnable in the model's mRunnable.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.db.DBCallBack;
import com.baidu.input.meeting.db.DBManager;

class LoadNoteTask implements Runnable {
    String noteId;
    DBCallBack callback;
    EditNoteDBModel model;

    @Override
    public void run() {
        // The user id comes from NoteUtils when the task runs on the worker thread, not when it is
        // built.
        final NoteInfo note = DBManager.getInstance().loadNoteDetail(noteId, NoteUtils.getUserId());
        if (null != callback) {
            model.mRunnable = new Runnable() {
                @Override
                public void run() {
                    callback.onResult(note);
                }
            };
            model.mHandler.post(model.mRunnable);
        }

    }
}
