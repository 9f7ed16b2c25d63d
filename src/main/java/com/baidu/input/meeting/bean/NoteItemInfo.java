package com.baidu.input.meeting.bean;

public class NoteItemInfo {
    private String noteId;
    private int noteType;
    private int type;
    private String title;
    private String content;
    private int status;
    private long createTime;
    private boolean autoSave;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public long getTime() {
        return createTime;
    }

    public boolean isAutoSaved() {
        return autoSave;
    }
}
