/*
 * Stateless synchronous layer between the polling presenter and the DBManager singleton. Most
 * methods forward a single call; a few adapt input first: member readiness becomes 1 or 0, a
 * member is rebuilt from id and name, note status is range-checked, and single sentences are
 * routed by user id. deleteNote and finishNote reach DBManager.hasNote and DBManager.deleteNote
 * respectively.
 */
package com.baidu.input.meeting.db.model;

import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintSentence;
import com.baidu.input.meeting.db.DBManager;

import java.util.List;

public class PollingNoteDBModel {
    public PollingNoteDBModel() {
    }

    public boolean saveNote(NoteInfo info) {
        return DBManager.getInstance().saveNote(info);
    }

    public NoteInfo getNote(String noteId) {
        return DBManager.getInstance().loadNoteDetail(noteId, NoteUtils.getUserId());
    }

    public boolean saveSentences(String noteId, String userId, List<Sentence> sentences) {
        return DBManager.getInstance().saveSentences(sentences, noteId, userId);
    }

    /**
     * A null member returns false with no database call; otherwise isReady true is stored as 1 and
     * false as 0, together with the member's state.
     */
    public boolean updateMemberSpeaking(String noteId, Member member) {
        boolean result = false;
        if (member != null) {
            int ready = member.isReady() ? 1 : 0;
            result = DBManager.getInstance()
                    .saveMemberNote(noteId, member.getMemberId(), ready, member.getState());
        }
        return result;
    }

    /**
     * Only id and name are set on the fresh Member, so no other field of a caller's member reaches
     * DBManager through this path.
     */
    public boolean saveMember(String memberId, String memberName) {
        Member member = new Member();
        member.setMemberId(memberId);
        member.setMemberName(memberName);
        return DBManager.getInstance().saveMember(member);
    }

    public boolean addMember(String noteId, Member member) {
        return DBManager.getInstance().saveMemberToNote(noteId, member);
    }

    public List<Sentence> getSentences(String noteId, String userId) {
        return DBManager.getInstance().getSentences(noteId, userId);
    }

    public boolean saveAudio(String noteId, AudioInfo audioInfo) {
        return DBManager.getInstance().saveAudio(noteId, audioInfo);
    }

    public List<Sentence> getNoteSentences(String noteId) {
        return DBManager.getInstance().getMergedSentences(noteId);
    }

    public boolean updateSentences(List<Sentence> sentences, String noteId) {
        return DBManager.getInstance().saveMergedSentences(sentences, noteId);
    }

    public boolean saveVoicePrints(List<VoicePrintSentence> voicePrintSentences) {
        return DBManager.getInstance().saveVoicePrints(voicePrintSentences);
    }

    public boolean updateNoteField(String noteId, String field) {
        return DBManager.getInstance().updateNoteString(noteId, field);
    }

    /**
     * Only 0, 1 and 2 pass; a status of 3 or -1 returns false and nothing is written.
     */
    public boolean setNoteStatus(String noteId, int status) {
        if (status > 2 || status < 0) {
            return false;
        }
        return DBManager.getInstance().updateNoteInt(noteId, status);
    }

    public boolean updateFlag(String noteID, boolean flag) {
        return DBManager.getInstance().updateNoteFlag(noteID, flag);
    }

    public boolean deleteNote(String currentNoteId) {
        return DBManager.getInstance().hasNote(currentNoteId);
    }

    /**
     * The merge-result tag is checked first, so it wins if it also equals the current user id; any
     * other userId returns false without a write.
     */
    public boolean saveSentence(Sentence sentence, String currentNoteId, String userId) {
        if (NoteUtils.getMergeResultTag().equals(userId)) {
            return DBManager.getInstance().saveMergedSentence(sentence, currentNoteId, userId);
        } else if (NoteUtils.getUserId().equals(userId)) {
            return DBManager.getInstance().saveSentenceForMember(sentence, currentNoteId, userId);
        }
        return false;
    }

    public boolean finishNote(String id) {
        return DBManager.getInstance().deleteNote(id);
    }
}
