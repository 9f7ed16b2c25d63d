package com.baidu.input.meeting.record;

public interface VoiceStatusChangeView {
    void onNoteRecordStatusChange(int status);
}
