/*
 * Holds one voice memo, a replacement phrase and its real sentence with a tag number, and
 * VoiceMemoBeanDao stores it. Equality uses only replacePhrase and realSentence, and
 * VoiceMemoBeanManager.distinct relies on that to merge query results.
 */
package com.baidu.input.db.greendao.table;

public class VoiceMemoBean {
    private Long id;
    /**
     * The "" and 0 defaults apply only to the no-arg constructor. The four-argument constructor,
     * which readEntity uses, can set these fields to null.
     */
    private String replacePhrase = "";
    private String realSentence = "";
    private Integer tagNum = 0;
    /**
     * priority is never read or written by VoiceMemoBeanDao, so it is not stored and comes back as
     * 0 on every loaded bean.
     */
    private int priority = 0;



    public VoiceMemoBean() {
    }

    public VoiceMemoBean(Long id, String replacePhrase, String realSentence, Integer tagNum) {
        this.id = id;
        this.replacePhrase = replacePhrase;
        this.realSentence = realSentence;
        this.tagNum = tagNum;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReplacePhrase() {
        return replacePhrase;
    }

    public void setReplacePhrase(String replacePhrase) {
        this.replacePhrase = replacePhrase;
    }

    public String getRealSentence() {
        return realSentence;
    }

    public void setRealSentence(String realSentence) {
        this.realSentence = realSentence;
    }

    public Integer getTagNum() {
        return tagNum;
    }

    public void setTagNum(Integer tagNum) {
        this.tagNum = tagNum;
    }
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        VoiceMemoBean that = (VoiceMemoBean) obj;
        // id, tagNum and priority are ignored, so two rows with the same phrase and sentence are
        // equal. Both fields must be non-null here, since equals is called on them.
        return replacePhrase.equals(that.replacePhrase) && realSentence.equals(that.realSentence);
    }
    @Override
    public int hashCode() {
        // This combines the same two fields as equals, using the usual 17 and 31 pattern, so equal
        // beans give equal hashes.
        int result = 17;
        result = 31 * result + replacePhrase.hashCode();
        result = 31 * result + realSentence.hashCode();
        return result;
    }
}
