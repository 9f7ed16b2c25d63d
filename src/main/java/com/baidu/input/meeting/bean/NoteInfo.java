package com.baidu.input.meeting.bean;

import com.baidu.input.manager.FilesManager;

import java.util.ArrayList;
import android.support.v4.util.ArrayMap;
import java.util.List;

public class NoteInfo {
    private String noteId;
    private int noteType;
    private int type;
    private String title;
    private int titleIndex;
    private int status;
    private long createTime;
    private String url;
    private String joinUrl;
    private String userId;
    private String currentUserId;
    private String selectedMemberId;
    private String selectedTag;
    private String filePath;
    private String humanName;
    private int language;
    private int category;
    private int actionType;
    private int index;
    private int limit;
    private int phase;
    private int expectedNum;
    private int memberNum;
    private int voicePrintType;
    private String hostId;
    private long timeDiff;
    private long timeOffset;
    private boolean autoSave;
    private boolean delete;
    private boolean active;
    private boolean voicePrintMode;
    private ArrayMap<String,Member> members;
    private List<AudioInfo> audioInfos;
    private List<Sentence> sentences;
    private List<Sentence> mergeSentences;
    private List<VoicePrintGroup> voicePrintGroups;
    private ArrayMap<String,VoicePrintSentence> voicePrintSentenceMap;
    public ArrayMap<String,String> voicePrintNames;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
        // Each note records into its own file, named by its id.
        this.filePath = FilesManager.getInstance().getFilePath("meeting_" + noteId + ".wav");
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

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleIndex() {
        return titleIndex;
    }

    public void setTitleIndex(int titleIndex) {
        this.titleIndex = titleIndex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartTime() {
        return createTime;
    }

    public void setStartTime(long startTime) {
        this.createTime = startTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJoinUrl() {
        return joinUrl;
    }

    public void setJoinUrl(String joinUrl) {
        this.joinUrl = joinUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getSelectedMemberId() {
        return selectedMemberId;
    }

    public String getSelectedTag() {
        return selectedTag;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getHumanName() {
        return humanName;
    }

    public int getLanguage() {
        return language;
    }

    public int getCategory() {
        return category;
    }

    public int getActionType() {
        return actionType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getExpectedNum() {
        return expectedNum;
    }

    public void setExpectedNum(int expectedNum) {
        this.expectedNum = expectedNum;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public int getMode() {
        return memberNum > 1 ? 1 : 0;
    }

    public int getVoicePrintType() {
        return voicePrintType;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isVoicePrintMode() {
        return voicePrintMode;
    }

    public ArrayMap<String,Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayMap<String,Member> members) {
        this.members = members;
    }

    public List<AudioInfo> getAudioInfos() {
        return audioInfos;
    }

    public void setAudioInfos(List<AudioInfo> audioInfos) {
        this.audioInfos = audioInfos;
    }

    public List<Sentence> getSentences() {
        return sentences;
    }

    public List<Sentence> getMergeSentences() {
        return mergeSentences;
    }

    public void setMergeSentences(List<Sentence> mergeSentences) {
        this.mergeSentences = mergeSentences;
    }

    public List<VoicePrintGroup> getVoicePrintGroups() {
        return voicePrintGroups;
    }

    public void setVoicePrintGroups(List<VoicePrintGroup> voicePrintGroups) {
        this.voicePrintGroups = voicePrintGroups;
    }

    public ArrayMap<String,VoicePrintSentence> getVoicePrintSentenceMap() {
        return voicePrintSentenceMap;
    }

    public void setVoicePrintSentenceMap(ArrayMap<String,VoicePrintSentence> voicePrintSentenceMap) {
        this.voicePrintSentenceMap = voicePrintSentenceMap;
    }

    public List<AudioInfo> getAudioList() {
        return audioInfos;
    }

    public void setAudios(List<AudioInfo> audioInfos) {
        setAudioInfos(audioInfos);
    }

    public List<Member> getMemberList() {
        return members == null ? new ArrayList<Member>() : new ArrayList<>(members.values());
    }

    public void setDeleted(boolean delete) {
        setDelete(delete);
    }

    public void setVoicePrints(ArrayMap<String, VoicePrintSentence> voicePrints) {
        setVoicePrintSentenceMap(voicePrints);
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }
}
