package com.baidu.input.meeting.bean.network;

import com.baidu.input.meeting.bean.Sentence;

import java.util.List;

/**
 * Body of one poll: the own sentences not yet sent and, when changed here, the title.
 */
public class PollingParam {
    private String userId;
    private String userName;
    private String noteId;
    private String title;
    private List<Sentence> sentences;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSentences(List<Sentence> sentences) {
        this.sentences = sentences;
    }
}
