package com.baidu.input.meeting.bean.network;

/**
 * Body of a status query for a note.
 */
public class StatusParam {
    private String noteId;
    private String userId;

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
