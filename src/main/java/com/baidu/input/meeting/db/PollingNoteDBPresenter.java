package com.baidu.input.meeting.db;

import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintSentence;

import java.util.List;

/**
 * Database-facing operations for a note that is being polled. Argument order differs from the
 * model's in several methods; implementations reorder them.
 */
public interface PollingNoteDBPresenter {
    boolean saveNote(NoteInfo info);

    NoteInfo getNote(String noteId);

    /**
     * The key is passed on as the user id that the sentences belong to.
     */
    boolean saveSentences(String noteId, String key, List<Sentence> sentences);

    boolean updateMemberSpeaking(String noteId, Member member);

    boolean saveMember(String memberId, String memberName);

    boolean addMember(String noteId, Member member);

    List<Sentence> getSentences(String noteId, String key);

    boolean saveAudio(String noteId, AudioInfo note);

    List<Sentence> getNoteSentences(String noteId);

    boolean updateSentences(List<Sentence> sentences, String noteTag);

    boolean saveVoicePrints(List<VoicePrintSentence> voicePrintSentences);

    boolean updateNoteField(String field, String noteId);

    boolean setNoteStatus(int status, String id);

    boolean updateFlag(String noteID, boolean flag);

    boolean deleteNote(String currentNoteId);

    boolean saveSentence(Sentence sentence, String currentNoteId, String userId);

    boolean finishNote(String id);
}
