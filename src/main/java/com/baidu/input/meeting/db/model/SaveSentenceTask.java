/*
 * Runnable that saves one sentence to a note through DBManager and posts the boolean result to the
 * edit model's handler thread. All fields are assigned before run; model is needed only when
 * callback is non-null.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.db.DBCallBack;
import com.baidu.input.meeting.db.DBManager;

class SaveSentenceTask implements Runnable {
    Sentence sentence;
    String noteId;
    DBCallBack callback;
    EditNoteDBModel model;

    @Override
    public void run() {
        final boolean result = DBManager.getInstance().saveSentence(sentence, noteId);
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
