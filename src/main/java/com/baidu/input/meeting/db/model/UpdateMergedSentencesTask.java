/*
 * Runnable that rewrites a note's merged sentences through DBManager, then hands the boolean
 * result to the callback on the edit model's handler thread, replacing the model's mRunnable. The
 * raw List is passed on unchecked.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.db.DBCallBack;
import com.baidu.input.meeting.db.DBManager;

import java.util.List;

class UpdateMergedSentencesTask implements Runnable {
    List sentences;
    String noteId;
    DBCallBack callback;
    EditNoteDBModel model;

    @Override
    public void run() {
        final boolean result = DBManager.getInstance().updateMergedSentences(sentences, noteId);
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
