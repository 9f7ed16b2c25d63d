package com.baidu.input.meeting.bean;

import android.support.v4.util.ArrayMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Member {
    private String id;
    private String name;
    private String nickName;
    private String uid;
    private int iconIndex;
    private int state;
    private int color;
    private long joinTime;
    private long lastSyncTime;
    private boolean online;
    private boolean active;
    private boolean ready;
    private List<Sentence> sentences = new ArrayList<>();
    private BlockingQueue<Sentence> pendingSentences = new LinkedBlockingQueue<>();
    private ArrayMap<String,Sentence> sentenceMap = new ArrayMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMemberId() {
        return id;
    }

    public void setMemberId(String memberId) {
        this.id = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemberName() {
        return name;
    }

    public void setMemberName(String memberName) {
        this.name = memberName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUid() {
        return uid;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public int getState() {
        return state;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setSyncTime(long syncTime) {
        setLastSyncTime(syncTime);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isReady() {
        return ready;
    }

    public List<Sentence> getSentences() {
        return sentences;
    }

    public void setSentences(List<Sentence> sentences) {
        this.sentences = sentences;
    }

    public BlockingQueue<Sentence> getPendingSentences() {
        return pendingSentences;
    }

    public ArrayMap<String,Sentence> getSentenceMap() {
        return sentenceMap;
    }

    public void setSentenceMap(ArrayMap<String,Sentence> sentenceMap) {
        this.sentenceMap = sentenceMap;
    }

    public String getNickname() {
        return nickName;
    }
}
