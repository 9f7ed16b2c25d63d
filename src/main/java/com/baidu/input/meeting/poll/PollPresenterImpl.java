package com.baidu.input.meeting.poll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintGroup;
import com.baidu.input.meeting.bean.VoicePrintItem;
import com.baidu.input.meeting.db.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PollPresenterImpl implements PollPresenter, IPollingStateCallBack {
    private final List<PollView> views = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PollModel model;

    public PollPresenterImpl() {
        model = new PollModelImpl(this);
    }

    private interface ViewCall {
        void on(PollView view);
    }

    private void notifyViews(final ViewCall call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PollView view : new ArrayList<>(views)) {
                    call.on(view);
                }
            }
        });
    }

    @Override
    public void addView(PollView view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    @Override
    public void createNote(Context context, int noteType, int memberNum) {
        model.createMeeting(context, noteType, memberNum);
    }

    @Override
    public void joinMeeting(String url) {
        model.joinMeeting(url);
    }

    @Override
    public void joinByUrl(String url) {
        model.rejoinMeeting(url);
    }

    @Override
    public void openNote(String noteId) {
        model.openNote(noteId);
    }

    @Override
    public NoteInfo getNoteInfo() {
        return model.getNoteInfo();
    }

    @Override
    public long getTimestamp(int flag) {
        return model.getElapsedTime(flag);
    }

    @Override
    public void pushSentence(Sentence sentence) {
        model.addSentence(sentence);
    }

    @Override
    public void pushAudioInfo(AudioInfo audioInfo) {
        model.addAudio(audioInfo);
    }

    @Override
    public void updateAudioInfo(AudioInfo audioInfo) {
        model.addAudio(audioInfo);
    }

    @Override
    public void updateSentence(Sentence sentence) {
        model.updateSentence(sentence);
    }

    @Override
    public void updateTitle(String title) {
        model.updateTitle(title);
    }

    @Override
    public void updateNickName(String nickName) {
        model.updateNickname(nickName);
    }

    @Override
    public void selectMember(String memberId) {
        model.loadMemberSentences(memberId);
    }

    @Override
    public void updateVoicePrints(List<VoicePrintItem> items, boolean isNoteFinished) {
        model.onVoicePrintItems(items, isNoteFinished);
    }

    @Override
    public void save() {
        model.pause();
    }

    @Override
    public void exitNote(List<VoicePrintItem> items) {
        model.finishNote(items);
    }

    /**
     * Marks the current note deleted in the database and removes its recording.
     */
    @Override
    public void deleteNote(String audioFilePath) {
        NoteInfo noteInfo = model.getNoteInfo();
        if (noteInfo != null) {
            DBManager.getInstance().deleteNote(noteInfo.getNoteId());
        }
        if (audioFilePath != null) {
            new File(audioFilePath).delete();
        }
    }

    @Override
    public void destroy() {
        views.clear();
        model.destroy();
    }

    @Override
    public void onCreateMeetingSuc(final NoteInfo noteInfo) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onCreateNoteSuc(noteInfo);
            }
        });
    }

    @Override
    public void onJoinMeetingSuc(final NoteInfo noteInfo) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onJoinMeetingSuc(noteInfo);
            }
        });
    }

    @Override
    public void onRejoinMeetingSuc() {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onPCSyncSucc();
            }
        });
    }

    @Override
    public void onOpenNoteSuc(final NoteInfo noteInfo) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onOpenNoteSuc(noteInfo);
            }
        });
    }

    @Override
    public void onNotePaused(final NoteInfo noteInfo) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onNotePaused(noteInfo);
            }
        });
    }

    @Override
    public void onNoteFinished(final NoteInfo noteInfo) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onFinishNoteSuc(noteInfo);
            }
        });
    }

    @Override
    public void onTitleChanged(final String title) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onTitleChanged(title);
            }
        });
    }

    @Override
    public void onMemberChanged(final List<Member> members) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onMemberChanged(members);
            }
        });
    }

    @Override
    public void onMemberSentencesLoaded(final String userId, final List<Sentence> sentences) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onRequestMemberSentences(userId, sentences);
            }
        });
    }

    /**
     * After a poll that sent new sentences, the views showing the selected member are refreshed.
     */
    @Override
    public void onSentencesSynced(NoteInfo noteInfo) {
        final String userId = noteInfo.getCurrentUserId();
        Member member = userId == null ? null : noteInfo.getMembers().get(userId);
        final List<Sentence> sentences = member == null ? null : member.getSentences();
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onSelectedMemberSentenceChanged(userId, sentences);
            }
        });
    }

    @Override
    public void onVoicePrintGroupsChanged(final List<VoicePrintGroup> groups) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onVoicePrintUpdate(groups);
            }
        });
    }

    @Override
    public void onError(final int errorCode) {
        notifyViews(new ViewCall() {
            @Override
            public void on(PollView view) {
                view.onPollError(errorCode);
            }
        });
    }
}
