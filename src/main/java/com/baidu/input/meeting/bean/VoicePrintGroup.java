package com.baidu.input.meeting.bean;

import java.util.List;

public class VoicePrintGroup {
    private String speakerId;
    private String speakerName;
    private String name;
    private String memberId;
    private String nickName;
    private int iconIndex;
    private List<Sentence> sentences;

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public List<Sentence> getSentences() {
        return sentences;
    }

    public void setSentences(List<Sentence> sentences) {
        this.sentences = sentences;
    }
}
