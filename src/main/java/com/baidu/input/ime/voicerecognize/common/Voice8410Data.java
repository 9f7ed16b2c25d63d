/*
 * Carries the fields of one voice statistics record, filled in through the Builder and read by
 * same-package code such as VoiceUtils.reportStat. The id given to the Builder constructor is the
 * only required value. Every other field keeps its Java default (false, 0 or null) unless its
 * setter is called. Each setter returns the builder so calls can be chained, and build copies the
 * current values into a new object, so one builder can produce several records.
 */
package com.baidu.input.ime.voicerecognize.common;

import com.baidu.input.voice.model.VoiceError;

public class Voice8410Data {

    VoiceError error;
    boolean whisper;
    int withRecognition;
    int id;
    String sn;
    boolean isLong;
    int mode;
    boolean isMeeting;

    public static class Builder {
        private boolean isLong;
        boolean isMeeting;
        private int mode;
        private VoiceError error;
        private boolean whisper;
        private int withRecognition;
        private int id;
        private String sn;

        public Builder(int id) {
            this.id = id;
        }

        public Builder setSn(String sn) {
            this.sn = sn;
            return this;
        }

        public Builder setLong(boolean aLong) {
            isLong = aLong;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setError(VoiceError error) {
            this.error = error;
            return this;
        }

        public Builder setWithRecognition(int withRecognition) {
            this.withRecognition = withRecognition;
            return this;
        }

        public Builder setWhisper(boolean whisper) {
            this.whisper = whisper;
            return this;
        }

        public Builder setMeeting(boolean meeting) {
            isMeeting = meeting;
            return this;
        }

        /**
         * A record built with id 7 needs a non-null error, because reportStat calls methods on it
         * for that id.
         */
        public Voice8410Data build() {
            Voice8410Data result = new Voice8410Data();
            result.error = error;
            result.whisper = whisper;
            result.withRecognition = withRecognition;
            result.id = id;
            result.sn = sn;
            result.isLong = isLong;
            result.isMeeting = isMeeting;
            result.mode = mode;
            return result;
        }
    }
}
