package com.baidu.input.meeting.db;

import com.baidu.input.meeting.db.model.EditNoteDBModel;

/**
 * Runs the edits of a shown note on the database and reports back to the attached view.
 */
public class EditNoteDBPresenterImpl {
    private final EditNoteDBModel editNoteModel;
    private EditNoteDBView view;

    public EditNoteDBPresenterImpl() {
        editNoteModel = new EditNoteDBModel();
    }

    public void attachView(EditNoteDBView view) {
        this.view = view;
    }

    public void updateVoicePrintName(String noteId, final String oldName, final String newName) {
        editNoteModel.updateVoicePrintName(noteId, oldName, newName, new DBCallBack<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (view == null) {
                    return;
                }
                if (result) {
                    view.onUpdateVoicePrintName(oldName, newName);
                } else {
                    view.onEditNoteDBError(0);
                }
            }
        });
    }

    public void release() {
        editNoteModel.cancelPendingCallbacks();
        view = null;
    }
}
