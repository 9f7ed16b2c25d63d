/*
 * Contract for the blocking database operations used while a note is polled: saving and reading
 * the note, its members, sentences, merged sentences, audio and voice prints, and changing its
 * title, status and flags.
 */
package com.baidu.input.meeting.db;

import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintSentence;

import java.util.List;

public interface PollingNoteDBPresenter {
    /**
     * The implementation also saves the name of every member held in the note.
     */
    boolean saveNote(NoteInfo info);

    NoteInfo queryNote(String noteId);

    boolean saveSentences(String noteId, String key, List<Sentence> sentences);

    boolean updateMember(String noteId, Member member);

    boolean updateMemberName(String memberId, String memberName);

    boolean addMember(String noteId, Member member);

    List<Sentence> querySentences(String noteId, String key);

    boolean saveAudio(String noteId, AudioInfo note);

    List<Sentence> queryMergeSentences(String noteId);

    boolean saveMergeSentences(List<Sentence> sentences, String noteTag);

    boolean saveVoicePrintSentences(List<VoicePrintSentence> voicePrintSentences);

    boolean updateTitle(String field, String noteId);

    /**
     * The implementation accepts only status values 0 to 2 and returns false for anything else.
     */
    boolean updateStatus(int status, String id);

    boolean updateActive(String noteID, boolean flag);

    boolean hasNote(String currentNoteId);

    boolean updateSentence(Sentence sentence, String currentNoteId, String userId);

    boolean finishNote(String id);
}
