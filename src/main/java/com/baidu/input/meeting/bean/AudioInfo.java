package com.baidu.input.meeting.bean;

public class AudioInfo {
    private String id;
    private String url;
    private long startTime;
    private long endTime;
    private long stm;
    private long duration;
    private long offset;
    private long length;
    private String noteId;
    private long startTimestamp;

    public void setAudioId(String audioId) {
        setId(audioId);
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStm() {
        return stm;
    }

    public void setStm(long stm) {
        this.stm = stm;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
