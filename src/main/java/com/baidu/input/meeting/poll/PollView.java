package com.baidu.input.meeting.poll;

import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintGroup;

import java.util.List;

/**
 * Hears of the changes that polling the meeting note brings.
 */
public interface PollView {
    void onCreateNoteSuc(NoteInfo noteInfo);

    void onJoinMeetingSuc(NoteInfo noteInfo);

    void onOpenNoteSuc(NoteInfo noteInfo);

    void onNotePaused(NoteInfo noteInfo);

    void onFinishNoteSuc(NoteInfo noteInfo);

    void onTitleChanged(String title);

    void onMemberChanged(List<Member> members);

    void onRequestMemberSentences(String memberId, List<Sentence> sentences);

    void onSelectedMemberSentenceChanged(String memberId, List<Sentence> sentences);

    void onVoicePrintUpdate(List<VoicePrintGroup> groups);

    void onPCSyncSucc();

    void onPollError(int errorCode);
}
