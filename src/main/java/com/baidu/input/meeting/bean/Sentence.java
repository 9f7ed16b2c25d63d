package com.baidu.input.meeting.bean;

public class Sentence implements Cloneable, Comparable<Sentence> {
    private String id;
    private String sentenceId;
    private String content;
    private String memberId;
    private int groupId;
    private long startTime;
    private long endTime;
    private long stm;
    private long etm;
    private long startTimestamp;
    private long endTimestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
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

    public long getEtm() {
        return etm;
    }

    public void setEtm(long etm) {
        this.etm = etm;
    }

    public long getTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public void setSn(String sn) {
        setSentenceId(sn);
    }

    public long getBeginTime() {
        return startTime;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    @Override
    public int compareTo(Sentence other) {
        return Long.compare(startTime, other.startTime);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
