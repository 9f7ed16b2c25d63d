/*
 * Looks up a title index through DBManager synchronously on the caller's thread; UpdateNoteTask
 * posts its callbacks through this model's handler and mRunnable.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.db.DBManager;

public class CreateNoteDBModel extends BaseDBModel{
    Runnable mRunnable;

    public int createNote(String title, int inputType) {
        return DBManager.getInstance().getTitleIndex(title, inputType);
    }
}
