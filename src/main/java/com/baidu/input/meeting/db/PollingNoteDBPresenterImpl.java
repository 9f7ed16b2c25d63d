/*
 * Implements the polling-note contract by forwarding each call to one PollingNoteDBModel, which
 * calls DBManager. Nothing is queued, so every method blocks its caller. Only saveNote does more
 * than forward, saving member names after the note itself. Several methods reorder arguments or
 * reach model methods with other names, so the model call, not the presenter's method name,
 * decides what is stored.
 */
package com.baidu.input.meeting.db;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintSentence;
import com.baidu.input.meeting.db.model.PollingNoteDBModel;

import java.util.List;

public class PollingNoteDBPresenterImpl implements PollingNoteDBPresenter {
    private PollingNoteDBModel pollingNoteModel;

    public PollingNoteDBPresenterImpl() {
        pollingNoteModel = new PollingNoteDBModel();
    }

    /**
     * info must not be null, since its members are read after the save. &= does not short-circuit,
     * so every member's name is saved even after a failure: with the note saved, member A
     * succeeding and B failing, both are attempted and the result is false.
     */
    @Override
    public boolean saveNote(NoteInfo info) {
        boolean result = pollingNoteModel.saveNote(info);
        if (info.getMembers() != null && !CollectionUtil.isEmpty(info.getMembers().values())) {
            for (Member member : info.getMembers().values()) {
                result &= updateMemberName(member.getMemberId(), member.getMemberName());
            }
        }

        return result;
    }

    @Override
    public NoteInfo queryNote(String noteId) {
        return pollingNoteModel.getNote(noteId);
    }

    @Override
    public boolean saveSentences(String noteId, String key, List<Sentence> sentences) {
        return pollingNoteModel.saveSentences(noteId, key, sentences);
    }

    @Override
    public boolean updateMember(String noteId, Member member) {
        return pollingNoteModel.updateMemberSpeaking(noteId, member);
    }

    @Override
    public boolean updateMemberName(String memberId, String memberName) {
        return pollingNoteModel.saveMember(memberId, memberName);
    }

    @Override
    public boolean addMember(String noteId, Member member) {
        return pollingNoteModel.addMember(noteId, member);
    }

    @Override
    public List<Sentence> querySentences(String noteId, String userId) {
        return pollingNoteModel.getSentences(noteId, userId);
    }

    @Override
    public boolean saveAudio(String noteId, AudioInfo note) {
        return pollingNoteModel.saveAudio(noteId, note);
    }

    @Override
    public List<Sentence> queryMergeSentences(String noteId) {
        return pollingNoteModel.getNoteSentences(noteId);
    }

    @Override
    public boolean saveMergeSentences(List<Sentence> sentences, String noteTag) {
        return pollingNoteModel.updateSentences(sentences, noteTag);
    }

    @Override
    public boolean updateActive(String noteId, boolean home) {
        return pollingNoteModel.updateFlag(noteId, home);
    }

    @Override
    public boolean saveVoicePrintSentences(List<VoicePrintSentence> voicePrintSentences) {
        return pollingNoteModel.saveVoicePrints(voicePrintSentences);
    }

    /**
     * Arguments are swapped here: noteId goes first to the model's updateNoteField.
     */
    @Override
    public boolean updateTitle(String field, String noteId) {
        return pollingNoteModel.updateNoteField(noteId, field);
    }

    /**
     * Values outside 0 to 2 are rejected by the model before the database is touched.
     */
    @Override
    public boolean updateStatus(int status, String id) {
        return pollingNoteModel.setNoteStatus(id, status);
    }

    /**
     * Answers through the model's deleteNote, which returns DBManager.hasNote for this id.
     */
    @Override
    public boolean hasNote(String currentNoteId) {
        return pollingNoteModel.deleteNote(currentNoteId);
    }

    /**
     * The model routes by userId: the merge-result tag saves a merged sentence, the current user's
     * id saves a member sentence, and any other id returns false.
     */
    @Override
    public boolean updateSentence(Sentence sentence, String currentNoteId, String userId) {
        return pollingNoteModel.saveSentence(sentence, currentNoteId, userId);
    }

    /**
     * Reaches DBManager.deleteNote through the model's finishNote.
     */
    @Override
    public boolean finishNote(String id) {
        return pollingNoteModel.finishNote(id);
    }
}
