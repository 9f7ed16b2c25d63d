package com.baidu.input.ime.searchservice.bean;

/**
 * The language pair chosen on the translate wheels: codes, short display names and wheel
 * positions. needSecond asks for a second translation after the target was switched.
 */
public class WheelLangSelectedBean {
    private String from;
    private String fromName;
    private int fromPos;
    private String to;
    private String toName;
    private int toPos;
    private boolean needSecond;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getFromPos() {
        return fromPos;
    }

    public void setFromPos(int fromPos) {
        this.fromPos = fromPos;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getToPos() {
        return toPos;
    }

    public void setToPos(int toPos) {
        this.toPos = toPos;
    }

    public boolean isNeedSecond() {
        return needSecond;
    }

    public void setNeedSecond(boolean needSecond) {
        this.needSecond = needSecond;
    }
}
