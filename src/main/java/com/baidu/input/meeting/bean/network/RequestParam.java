package com.baidu.input.meeting.bean.network;

/**
 * Body of a create, join or finish request. A create request carries the note type and title; the
 * others name the note by its id.
 */
public class RequestParam {
    private int type;
    private String userId;
    private String userName;
    private String title;
    private String noteId;

    public RequestParam(int type, String userId, String userName, String title) {
        this.type = type;
        this.userId = userId;
        this.userName = userName;
        this.title = title;
    }

    public RequestParam(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
}
