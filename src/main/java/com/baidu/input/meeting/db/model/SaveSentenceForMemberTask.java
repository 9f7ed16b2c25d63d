/*
 * Runnable that saves one sentence for a member of a note through DBManager, then posts the
 * boolean result to the edit model's handler thread. The model is dereferenced only when a
 * callback is set, and its mRunnable is replaced by this post.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.db.DBCallBack;
import com.baidu.input.meeting.db.DBManager;

class SaveSentenceForMemberTask implements Runnable {
    Sentence sentence;
    String noteId;
    String userId;
    DBCallBack callback;
    EditNoteDBModel model;

    @Override
    public void run() {
        final boolean result =
                DBManager.getInstance().saveSentenceForMember(sentence, noteId, userId);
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
