/*
 * Runnable that writes a string value to a note through DBManager.updateNoteString and posts the
 * boolean result to the CreateNoteDBModel's handler, replacing its mRunnable. The model is needed
 * only when a callback is set.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.db.DBCallBack;
import com.baidu.input.meeting.db.DBManager;

class UpdateNoteTask implements Runnable {
    String noteId;
    String value;
    DBCallBack callback;
    CreateNoteDBModel model;

    @Override
    public void run() {
        final boolean result = DBManager.getInstance().updateNoteString(noteId, value);
        if (null != callback) {
            model.mRunnable = new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            };
            model.mHandler.post(model.mRunnable);
        }

    }
}
