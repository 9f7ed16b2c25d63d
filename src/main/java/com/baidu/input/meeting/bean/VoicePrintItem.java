package com.baidu.input.meeting.bean;

public class VoicePrintItem {
    private String sn;
    private Speaker speaker;

    public String getSn() {
        return sn;
    }

    public Speaker getSpeaker() {
        return speaker;
    }

    public static class Speaker {
        private String speakerId;

        public String getSpeakerId() {
            return speakerId;
        }
    }
}
