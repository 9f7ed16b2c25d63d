package com.baidu.input.meeting.poll;

import android.content.Context;

import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintItem;

import java.util.List;

/**
 * The note screen's side of a meeting note: it drives the poll model and hands its news to the
 * added views on the main thread.
 */
public interface PollPresenter {
    void addView(PollView view);

    void createNote(Context context, int noteType, int memberNum);

    void joinMeeting(String url);

    void joinByUrl(String url);

    void openNote(String noteId);

    NoteInfo getNoteInfo();

    long getTimestamp(int flag);

    void pushSentence(Sentence sentence);

    void pushAudioInfo(AudioInfo audioInfo);

    void updateAudioInfo(AudioInfo audioInfo);

    void updateSentence(Sentence sentence);

    void updateTitle(String title);

    void updateNickName(String nickName);

    void selectMember(String memberId);

    void updateVoicePrints(List<VoicePrintItem> items, boolean isNoteFinished);

    void save();

    void exitNote(List<VoicePrintItem> items);

    void deleteNote(String audioFilePath);

    void destroy();
}
