package com.baidu.input.meeting.poll;

import android.content.Context;

import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintItem;

import java.util.List;

/**
 * Keeps a meeting note in step with the server and the local database.
 */
public interface PollModel {
    void createMeeting(Context context, int noteType, int limit);

    void joinMeeting(String key);

    void rejoinMeeting(String key);

    void openNote(String noteId);

    void updateNickname(String nickName);

    void updateTitle(String title);

    void addSentence(Sentence sentence);

    void updateSentence(Sentence sentence);

    void addAudio(AudioInfo audio);

    void loadMemberSentences(String userId);

    void onVoicePrintItems(List<VoicePrintItem> voicePrintItems, boolean isNoteFinished);

    void pause();

    void finishNote(List<VoicePrintItem> voicePrintItems);

    long getElapsedTime(int flag);

    NoteInfo getNoteInfo();

    void destroy();
}
