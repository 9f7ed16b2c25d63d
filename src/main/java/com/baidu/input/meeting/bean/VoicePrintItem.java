package com.baidu.input.meeting.bean;

public class VoicePrintItem {
    private String sn;
    private String speaker;

    public String getSn() {
        return sn;
    }

    public String getSpeaker() {
        return speaker;
    }
}
