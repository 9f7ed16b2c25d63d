package com.baidu.input.meeting.bean;

import java.util.ArrayList;
import java.util.List;

public class VoicePrintBean {
    private String id;
    private String memberId;
    private String name;
    private String nickName;
    private String content;
    private int color;
    private int iconIndex;
    private List<Sentence> sentences;

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getColor() {
        return color;
    }

    public List<Sentence> getSentences() {
        return sentences;
    }

    public void setSentences(List<Sentence> sentences) {
        this.sentences = sentences;
    }

    public void addSentence(Sentence sentence) {
        if (sentences == null) {
            sentences = new ArrayList<>();
        }
        sentences.add(sentence);
        refreshContent();
    }

    /**
     * Rebuilds the text shown for this speaker from the contents of its sentences.
     */
    public void refreshContent() {
        StringBuilder sb = new StringBuilder();
        if (sentences != null) {
            for (Sentence sentence : sentences) {
                if (sentence.getContent() != null) {
                    sb.append(sentence.getContent());
                }
            }
        }
        content = sb.toString();
    }

    /**
     * The sentence whose text in the content holds the range from start to end, or null.
     */
    public Sentence findSentence(int start, int end) {
        if (sentences == null) {
            return null;
        }
        int from = 0;
        for (Sentence sentence : sentences) {
            int to = from + (sentence.getContent() == null ? 0 : sentence.getContent().length());
            if (start >= from && end <= to) {
                return sentence;
            }
            from = to;
        }
        return null;
    }
}
