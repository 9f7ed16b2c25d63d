package com.baidu.input.meeting.poll;

import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintGroup;

import java.util.List;

/**
 * What the poll model reports back; the calls come on the model's own thread.
 */
public interface IPollingStateCallBack {
    void onCreateMeetingSuc(NoteInfo noteInfo);

    void onJoinMeetingSuc(NoteInfo noteInfo);

    void onRejoinMeetingSuc();

    void onOpenNoteSuc(NoteInfo noteInfo);

    void onNotePaused(NoteInfo noteInfo);

    void onNoteFinished(NoteInfo noteInfo);

    void onTitleChanged(String title);

    void onMemberChanged(List<Member> members);

    void onMemberSentencesLoaded(String userId, List<Sentence> sentences);

    void onSentencesSynced(NoteInfo noteInfo);

    void onVoicePrintGroupsChanged(List<VoicePrintGroup> groups);

    void onError(int errorCode);
}
