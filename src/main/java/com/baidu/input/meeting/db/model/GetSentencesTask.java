/*
 * Runnable that loads a note's sentences for one user from DBManager, then posts the list to the
 * model's handler thread. Its fields are set before run, and model is read only when callback is
 * non-null.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.db.DBCallBack;
import com.baidu.input.meeting.db.DBManager;

import java.util.List;

class GetSentencesTask implements Runnable {
    String noteId;
    String userId;
    DBCallBack callback;
    EditNoteDBModel model;

    @Override
    public void run() {
        final List sentences = DBManager.getInstance().getSentences(noteId, userId);
        if (null != callback) {
            model.mRunnable = new Runnable() {
                @Override
                public void run() {
                    callback.onResult(sentences);
                }
            };
            model.mHandler.post(model.mRunnable);
        }

    }
}
