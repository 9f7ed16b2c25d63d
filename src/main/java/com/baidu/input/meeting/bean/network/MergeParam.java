package com.baidu.input.meeting.bean.network;

/**
 * Body of a request for the merged record of a finished meeting.
 */
public class MergeParam {
    private String noteId;
    private String userId;
    private String userName;

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
