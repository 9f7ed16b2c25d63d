package com.baidu.input.meeting.db;

import com.baidu.input.meeting.db.model.CreateNoteDBModel;

/**
 * Database side of creating a note: how many notes of a type a user already has.
 */
public class CreateNoteDBPresenterImpl {
    private CreateNoteDBModel createNoteModel;

    public CreateNoteDBPresenterImpl() {
        createNoteModel = new CreateNoteDBModel();
    }

    public int getNoteCount(String userId, int type) {
        return createNoteModel.createNote(userId, type);
    }
}
