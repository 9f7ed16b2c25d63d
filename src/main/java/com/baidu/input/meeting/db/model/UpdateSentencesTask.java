/*
 * Runnable that updates a user's sentences in a note through DBManager and posts the boolean
 * result to the edit model's handler thread. Its fields are set before run, and model is read only
 * when callback is non-null.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.db.DBCallBack;
import com.baidu.input.meeting.db.DBManager;

import java.util.List;

class UpdateSentencesTask implements Runnable {
    List sentences;
    String userId;
    String noteId;
    DBCallBack callback;
    EditNoteDBModel model;

    @Override
    public void run() {
        final boolean result =
                DBManager.getInstance().updateSentences(sentences, noteId, userId);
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
