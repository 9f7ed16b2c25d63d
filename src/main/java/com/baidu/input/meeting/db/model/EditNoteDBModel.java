/*
 * Runs note edits on the inherited single worker thread, so they happen one at a time in
 * submission order, then posts each boolean result to the handler's thread when a callback is
 * given. The package's task classes share this model's handler and mRunnable field to deliver
 * their own results.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.db.DBCallBack;
import com.baidu.input.meeting.db.DBManager;

public class EditNoteDBModel extends BaseDBModel{

    /**
     * Holds the callback runnable most recently posted by updateNote or by a task class; each new
     * post replaces it.
     */
    Runnable mRunnable;

    public void updateNote(final String noteId, final String field, final String value,
            final DBCallBack<Boolean> callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // DBManager takes field, value and noteId in that order here, unlike this method's
                // parameters.
                boolean result = DBManager.getInstance().updateSentenceField(field, value, noteId);
                if (null != callback) {
                       mRunnable = new Runnable() {
                           @Override
                           public void run() {
                               callback.onResult(result);
                           }
                       };
                    mHandler.post(mRunnable);
                }

            }
        });
    }

    public void updateVoicePrintName(final String noteId, final String oldName, final String newName,
            final DBCallBack<Boolean> callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = DBManager.getInstance().updateVoicePrintName(noteId, oldName, newName);
                if (null != callback) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops every callback already posted and not yet run. Database work still queued on the
     * executor still runs and may post afterwards.
     */
    public void cancelPendingCallbacks(){
        mHandler.removeCallbacksAndMessages(null);
    }
}
