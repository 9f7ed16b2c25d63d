/*
 * Runs the meeting-note screen for creating, joining or opening a note, backed by a bound
 * NoteService. onCreate binds the service; onServiceConnected reads the intent's action code (3
 * create, 4 join, 5 open) and asks the poll presenter to perform it. The matching success callback
 * calls setUpNote, which wires the views into the poll, player and voice-controller presenters;
 * after create or join it also starts recording. Button, title-bar, result-view and phone-state
 * events become numeric action codes passed to startRecord or controlRecord, and the controller
 * answers through onGetLastVoicePrint. Exits go through handleExit, and onFinishNoteSuc unbinds
 * and stops the service before finishing.
 */
package com.baidu.input.meeting.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.ActionLogger;
import android.support.v4.app.ActivityCompat;
import com.google.gson.Gson;
import com.baidu.ThemeStatLogger;
import com.baidu.WindowUtils;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.meeting.LoadingHelper;
import com.baidu.input.meeting.MeetingKiller;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.PreventDisturbHelper;
import com.baidu.input.meeting.PushSentenceHelper;
import com.baidu.input.meeting.QrcodeUrlHelper;
import com.baidu.input.meeting.ShareHelper;
import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.meeting.bean.VoicePrintGroup;
import com.baidu.input.meeting.bean.VoicePrintItem;
import com.baidu.input.meeting.bean.VoicePrintRaw;
import com.baidu.input.meeting.player.PlayerPresenter;
import com.baidu.input.meeting.player.PlayerView;
import com.baidu.input.meeting.poll.PollPresenter;
import com.baidu.input.meeting.poll.PollView;
import com.baidu.input.meeting.record.RecordIOHelper;
import com.baidu.input.meeting.record.VoiceControllerPresenter;
import com.baidu.input.meeting.record.VoiceStatusChangeView;
import com.baidu.input.meeting.service.NoteService;
import com.baidu.input.meeting.ui.view.HintAreaView;
import com.baidu.input.meeting.ui.view.MediaBottomBar;
import com.baidu.input.meeting.ui.view.MediaTimer;
import com.baidu.input.meeting.ui.view.MembersView;
import com.baidu.input.meeting.ui.view.NoteHintDialog;
import com.baidu.input.meeting.ui.view.NoteRecordWaveView;
import com.baidu.input.meeting.ui.view.NoteTitleBar;
import com.baidu.input.meeting.ui.view.OnUpdateSentenceListener;
import com.baidu.input.meeting.ui.view.ResultView;
import com.baidu.input.meeting.ui.view.VibratorHelper;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.util.NetworkStateListener;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.view.VoiceView;

import java.util.List;

/**
 * The activity implements each presenter's view or listener interface so it can register itself
 * directly; several of those callbacks are left empty because other registered views handle them.
 */
public class NoteActivity extends AppCompatActivity implements ServiceConnection, PreventDisturbHelper.OnCallState,
        QrcodeUrlHelper.OnQrCodeUrlResult, PlayerView, PollView, RecordIOHelper.WritePcmData,
        VoiceControllerPresenter.OnGetLastVoicePrint, VoiceStatusChangeView, MediaBottomBar.OnMediaBtnClick,
        MembersView.OnMemberSelected, NoteHintDialog.OnCancleBtnClick, NoteHintDialog.OnOkBtnClick,
        NoteRecordWaveView.OnMarkerTouched, NoteTitleBar.OnNoteTitleBarEvent, OnUpdateSentenceListener,
        ResultView.OnResultViewEvent, VoiceView {
    /**
     * Binder handed over in onServiceConnected; it supplies the poll, player and voice presenters
     * and is used to update the notification and to check foreground state. It is null until the
     * service connects.
     */
    private NoteService.NoteBinder noteBinder;
    private Intent serviceIntent;
    /**
     * Action code taken from the "note_action" extra: 3 creates, 4 joins and 5 opens an existing
     * note. A value of 5 also makes setUpNote prepare playback at once.
     */
    private int noteAction;
    /**
     * Note type code from the intent; used only to look up the type name shown in the loading text
     * and in create or open error toasts.
     */
    private int noteType;
    /**
     * True while the service is bound; onFinishNoteSuc and onDestroy both clear it before calling
     * unbindService, so only one of them unbinds.
     */
    private boolean serviceBound;
    /**
     * Created in setUpNote and reset to null in onDestroy, so it is null before a note has been
     * set up.
     */
    private VoiceControllerPresenter voiceController;

    /**
     * Set to true only by bottom-bar action 9; handleExit then takes its first branch whatever the
     * note's status is.
     */
    private boolean isRecordingNote;
    /**
     * Set by title-bar action 4; onDestroy then shows a saved-on-multiple-devices hint and starts
     * a new meeting.
     */
    private boolean multiDeviceSave;

    private PreventDisturbHelper preventDisturbHelper;
    private PollPresenter notePresenter;
    private PlayerPresenter playerPresenter;

    private ResultView resultView;
    private NoteTitleBar titleBar;
    private MembersView membersView;

    private MediaTimer mediaTimer;
    private NoteRecordWaveView waveView;
    private MediaBottomBar mediaBottomBar;
    private View mediaShadow;
    private HintAreaView hintAreaView;

    /**
     * Audio file path taken from the NoteInfo in setUpNote; reused for recording start parameters,
     * share text and note deletion.
     */
    private String audioFilePath;
    /**
     * Built in setUpNote from the audio path; it checks that the file is ready, reports space and
     * length limits, provides the PCM path for playback and is registered as a voice listener.
     */
    private RecordIOHelper recordIOHelper;

    private PushSentenceHelper pushSentenceHelper;
    /**
     * Member count from the intent (default 1); onJoinMeetingSuc overwrites it with the joined
     * note's own member count before recording starts.
     */
    private int memberNum;
    private ShareHelper shareHelper = new ShareHelper();
    private LoadingHelper loadingHelper = new LoadingHelper();
    /**
     * Constructed with this activity as its result receiver; onActivityResult forwards to it and a
     * scanned URL comes back through onQrCodeUrlResult.
     */
    private QrcodeUrlHelper qrcodeUrlHelper = new QrcodeUrlHelper(this);
    /**
     * One dialog instance serves the exit prompts and the empty-result prompt, so showing a new
     * prompt reuses it.
     */
    private NoteHintDialog hintDialog = new NoteHintDialog(this);
    private Gson jsonParser = new Gson();

    /**
     * Initialised in onCreate; stopped in onDestroy and also in onStop when onStop starts a silent
     * exit.
     */
    private MeetingKiller meetingKiller;

    /**
     * Becomes true once an exit path has begun or the note has finished, so onStop will not start
     * a second exit.
     */
    private boolean exitRequested = false;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Loading title defaults to the "creating" text and is swapped per action; it is formatted
        // with the note type name at the end of this method.
        @StringRes int titleId = R.string.note_creating;
        noteBinder = (NoteService.NoteBinder) service;
        notePresenter = noteBinder.getPollPresenter();
        playerPresenter = noteBinder.getPlayerPresenter();
        preventDisturbHelper = new PreventDisturbHelper(this);
        preventDisturbHelper.listenPhoneState(this, this);
        // Defaults: action 3 (create), type 0 and one member when the extras are missing.
        noteAction = getIntent().getIntExtra("note_action", 3);
        noteType = getIntent().getIntExtra("note_type", 0);
        memberNum = getIntent().getIntExtra("note_member_num", 1);

        // An unrecognised action requests nothing from the presenter, but the loading dialog is
        // still shown.
        switch (noteAction) {
            case 3:
                notePresenter.createNote(this, noteType, memberNum);
                break;
            case 4:
                titleId = R.string.note_jioning;
                final String url = getIntent().getStringExtra("meeting_jion_url");
                notePresenter.joinMeeting(url);
                break;
            case 5:
                titleId = R.string.note_opening;
                final String noteId = getIntent().getStringExtra("key_note_id");
                notePresenter.openNote(noteId);
                ActionLogger.getInstance().log(714);
                break;
            default:
                break;
        }
        // Registering as a PollView here lets the create, join and open success and error
        // callbacks reach this activity; setUpNote registers it again later.
        notePresenter.addView(this);
        // The loading dialog stays up until setUpNote dismisses it or a record-status change does.
        loadingHelper.showDefault(this, String.format(getString(titleId), NoteUtils.getNoteTypeName(this, noteType)));
    }

    /**
     * All activity results are forwarded to the QR-code helper; no other request is handled here.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        qrcodeUrlHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Called once the presenter reports a created, joined or opened note. If the audio file cannot
     * be prepared it shows a toast, exits the note and returns before any view or presenter is
     * wired, so voiceController stays null. Otherwise it finds the views, binds the note data,
     * corrects the segment lengths, then registers views with the poll and player presenters and
     * listeners with a new voice controller, and finally dismisses the loading dialog.
     */
    private void setUpNote(final NoteInfo noteInfo) {

        audioFilePath = noteInfo.getFilePath();
        recordIOHelper = new RecordIOHelper(audioFilePath, this);
        if (!recordIOHelper.isFileReady()) {
            ToastUtil.showText(this, getString(R.string.error_init_audio_file), Toast.LENGTH_LONG);
            notePresenter.exitNote(null);
            return;
        }

        titleBar = (NoteTitleBar) findViewById(R.id.note_title_bar);
        titleBar.setOnNoteTitleBarEvent(this);
        membersView = (MembersView) findViewById(R.id.members_list);
        membersView.setOnMemberSelected(this);
        resultView = (ResultView) findViewById(R.id.result_view);
        resultView.setOnResultViewEvent(this);
        resultView.setUpdateSentenceListener(this);
        // The result view receives the title's focus events, so focusing the title reaches the
        // result list.
        titleBar.setOnTitleFocusListener(resultView);

        mediaTimer = (MediaTimer) findViewById(R.id.timer);
        waveView = (NoteRecordWaveView) findViewById(R.id.wave_view);
        waveView.setOnMarkerTouchedChanged(this);
        mediaShadow = findViewById(R.id.media_shadow);
        mediaBottomBar = (MediaBottomBar) findViewById(R.id.media_bottom_bar);
        mediaBottomBar.setOnMediaBtnClick(this);
        hintAreaView = (HintAreaView) findViewById(R.id.hint_area);

        // Data is bound before lengths are synced; syncAudioLengths then reads the note again from
        // the presenter and writes any corrected segments back.
        bindNoteData(noteInfo);
        syncAudioLengths();

        notePresenter.addView(this);
        notePresenter.addView(titleBar);
        notePresenter.addView(resultView);
        playerPresenter.addView(this);
        playerPresenter.addView(waveView);
        playerPresenter.addView(mediaBottomBar);
        playerPresenter.addView(mediaTimer);
        playerPresenter.addView(resultView);
        // Only an opened note (action 5) has finished audio to play now; created or joined notes
        // prepare playback after recording ends, in onGetLastVoicePrint action 9.
        if (noteAction == 5) {
            playerPresenter.setDataSource(recordIOHelper.getPcmFilePath());
            playerPresenter.prepareAsync();
        }

        // The controller wraps the service's voice presenter, so recording lives in the service
        // while this screen observes it.
        voiceController = new VoiceControllerPresenter(noteBinder.getVoicePresenter());

        pushSentenceHelper = new PushSentenceHelper(notePresenter, noteInfo.getNoteId());

        // One voice session feeds every listener registered here: the sentence pusher, the
        // audio-file helper, this activity, the phone-state helper, the wave, timer and result
        // views and the service binder. The views added with addView receive record status
        // changes.
        voiceController.addListener(pushSentenceHelper);
        voiceController.addListener(recordIOHelper);
        voiceController.addListener(this);
        voiceController.addListener(preventDisturbHelper);
        voiceController.addListener(waveView);
        voiceController.addListener(mediaTimer);
        voiceController.addListener(resultView);
        voiceController.addListener(noteBinder);
        voiceController.addView(this);
        voiceController.addView(mediaBottomBar);
        voiceController.addView(mediaTimer);
        voiceController.addView(waveView);
        voiceController.addView(resultView);
        loadingHelper.dismiss();
    }

    //按录音文件的实际大小校正各音频段的长度，差值记到最后一段上
    private void syncAudioLengths() {
        // Worked example: a 3244-byte file gives (3244 - 44) / 32 = 100 units. If the stored
        // segment lengths are 30, 50 and 40 they sum to 120; the difference of 20 exceeds 10, so
        // the last segment becomes 100 - 30 - 50 = 20. With a difference of 10 or less nothing is
        // changed.
        if (notePresenter != null) {
            final NoteInfo noteInfo = notePresenter.getNoteInfo();
            List<AudioInfo> audioInfos = noteInfo.getAudioList();
            if (audioInfos != null) {
                final int total = audioInfos.size();
                if (total > 0) {
                    // A file of 44 bytes or fewer holds no audio data here, so every segment is
                    // set to zero length and saved.
                    if (recordIOHelper.getFileSize() <= 44) {
                        for (final AudioInfo audioInfo : audioInfos) {
                            audioInfo.setLength(0);
                            notePresenter.updateAudioInfo(audioInfo);
                        }
                    } else {
                        long allSize = 0;
                        for (final AudioInfo audioInfo : audioInfos) {
                            allSize += audioInfo.getLength();
                        }
                        // Float division and then the cast truncate, so a leftover under 32 bytes
                        // does not count.
                        long fileSize = (long) ((recordIOHelper.getFileSize() - 44) / 32.0f);

                        if (fileSize < 0) {
                            fileSize = 0;
                        }

                        // Differences of up to 10 units are tolerated, so small gaps never cause a
                        // rewrite.
                        final long blank = Math.abs(allSize - fileSize);
                        if (blank > 10) {
                            final AudioInfo lastAudio = audioInfos.get(total - 1);
                            // Subtracting every segment except the last leaves only the last
                            // segment's share of the file length.
                            for (int i = total - 2; i >= 0; i--) {
                                fileSize -= audioInfos.get(i).getLength();
                            }
                            lastAudio.setLength(fileSize);
                            notePresenter.updateAudioInfo(lastAudio);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes the same NoteInfo into all six views; called by setUpNote and again by setNoteStatus
     * after each status change.
     */
    private void bindNoteData(final NoteInfo noteInfo) {
        titleBar.bindData(noteInfo);
        membersView.bindData(noteInfo);
        resultView.bindData(noteInfo);
        mediaTimer.bindData(noteInfo);
        waveView.bindData(noteInfo);
        mediaBottomBar.bindData(noteInfo);
    }

    /**
     * Guards run in order: storage space, maximum length, then permissions. If permissions are
     * missing it requests them with code 8, and onRequestPermissionsResult calls back into this
     * method. With permissions granted it waits for the network check and starts voice only once
     * connected, using start parameters built with the resume flag false.
     */
    private void startRecord(final int memberNum) {
        if (recordIOHelper.isNoMoreSpace()) {
            ToastUtil.showTextRes(this, R.string.error_record_no_more_space_no_resume, Toast.LENGTH_LONG);
            return;
        } else if (recordIOHelper.isMaxReached()) {
            ToastUtil.showTextRes(this, R.string.note_record_max_reached_no_resume, Toast.LENGTH_LONG);
            return;
        }
        if (!PermissionUtils.checkSelfPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(NoteActivity.this, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
        } else {
            // The network answer arrives later through the listener, so the controller is checked
            // for null in case the activity was torn down meanwhile.
            NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {
                @Override
                public void onNetworkConnected() {
                    if (voiceController != null) {
                        voiceController.startVoice(NoteUtils.buildStartParam(audioFilePath, memberNum, false));
                    }
                }

                @Override
                public void onNetworkDisconnected() {
                    ToastUtil.showTextRes(NoteActivity.this, R.string.error_network, Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Sends an action code to the voice controller, with start parameters whose resume flag is
     * true, and passes this activity as the OnGetLastVoicePrint callback, whose handler has
     * branches for codes 8, 9 and 10. Before setUpNote, while the controller is null, the call
     * does nothing.
     */
    private void controlRecord(final int action) {
        if (voiceController != null) {
            voiceController.control(action, NoteUtils.buildStartParam(audioFilePath, memberNum, true), this);
        }
    }

    /**
     * 设置笔记，更新视图状态
     *
     * @param status 状态值
     */
    private void setNoteStatus(final int status) {
        // Changes the presenter's own NoteInfo in place and then rebinds every view and resyncs
        // the lengths; onGetLastVoicePrint uses status 5 after recording finishes.
        NoteInfo noteInfo = notePresenter.getNoteInfo();
        noteInfo.setStatus(status);
        bindNoteData(noteInfo);
        syncAudioLengths();
    }

    @Override
    protected void onPause() {
        // Playback is paused when the screen loses focus, and the edited title is saved so it
        // survives if the activity is killed.
        if (notePresenter != null && playerPresenter.isPlaying()) {
            playerPresenter.pause();
        }
        /**
         * 保存标题
         */
        if (titleBar != null) {
            titleBar.saveNewTitle();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The idle handler runs once the main queue is idle, after the resumed screen has settled;
        // returning false removes it, so the floating window is hidden once per resume.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                FloatWindowManager.getInstance(NoteActivity.this).hideContentAnimated();
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        WindowUtils.hideSoftKeyboard(this);
        // When the screen stops without an exit in progress and the service is not in the
        // foreground, the meeting killer is stopped and a silent exit runs so recording is not
        // left behind.
        if (!exitRequested && noteBinder != null && !noteBinder.isForeground()) {
            meetingKiller.stop();
            handleExit(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and presenters, helpers and the controller released before
        // unbinding; the unbind is skipped if onFinishNoteSuc has already done it.
        loadingHelper.dismiss();
        shareHelper.dismiss();
        hintDialog.dismiss();
        if (notePresenter != null) {
            notePresenter.destroy();
            notePresenter = null;
        }
        if (playerPresenter != null) {
            playerPresenter.release();
        }
        if (preventDisturbHelper != null) {
            preventDisturbHelper.stopListenPhoneState(this);
            preventDisturbHelper = null;
        }
        if (voiceController != null) {
            voiceController.release();
            voiceController = null;
        }
        if (resultView != null) {
            resultView.onExitView();
            resultView = null;
        }
        // titleBar is assigned in setUpNote, and multiDeviceSave can only be set through title-bar
        // events, so the title is available here when this runs.
        if (multiDeviceSave) {
            ToastUtil.showText(this, String.format(getString(R.string.note_multiy_device_save_hint),
                    titleBar.getTitle()), Toast.LENGTH_LONG);
            NoteUtils.startNewMeeting(this, 99);
        }
        meetingKiller.stop();
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateNoteSuc(final NoteInfo noteInfo) {
        setUpNote(noteInfo);
        startRecord(memberNum);
    }

    @Override
    public void onJoinMeetingSuc(final NoteInfo noteInfo) {
        // Joining uses the meeting's own member count, not the intent's, for both setup and
        // recording.
        memberNum = noteInfo.getMemberNum();
        setUpNote(noteInfo);
        startRecord(memberNum);
    }

    @Override
    public void onOpenNoteSuc(final NoteInfo noteInfo) {
        // An opened note only sets up the views; playback was prepared in setUpNote because
        // noteAction is 5.
        setUpNote(noteInfo);
    }

    @Override
    public void onTitleChanged(final String title) {

    }

    @Override
    public void onNotePaused(final NoteInfo noteInfo) {

    }

    @Override
    public void onFinishNoteSuc(final NoteInfo noteInfo) {
        // exitRequested is set first so the onStop that follows finish() does not start another
        // exit. The service is stopped and the audio helper released only if this path still holds
        // the binding.
        exitRequested = true;
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);
            stopService(serviceIntent);
            if (recordIOHelper != null) {
                recordIOHelper.release();
            }
        }
        finish();
    }

    @Override
    public void onMemberChanged(final List<Member> memberList) {

    }

    @Override
    public void onRequestMemberSentences(final String mid, final List<Sentence> sentences) {

    }

    @Override
    public void onSelectedMemberSentenceChanged(final String mid, final List<Sentence> sentences) {

    }


    @Override
    public void onVoicePrintUpdate(final List<VoicePrintGroup> groups) {
    }

    @Override
    public void onPCSyncSucc() {
        ToastUtil.showTextRes(this, R.string.pc_sync_success, Toast.LENGTH_LONG);
    }

    /**
     * Create (-2), join (-3) and open (-5) failures leave the screen because there is no usable
     * note; finish (-7) and PC sync (-9) failures only show a toast and keep the note open.
     */
    @Override
    public void onPollError(final int type) {
        String name = NoteUtils.getNoteTypeName(this, noteType);
        switch (type) {
            case -2:
                ToastUtil.showText(this, String.format(getString(R.string.error_create), name), Toast.LENGTH_LONG);
                notePresenter.exitNote(null);
                break;
            case -3:
                ToastUtil.showText(this, getString(R.string.error_join_meeting), Toast.LENGTH_LONG);
                notePresenter.exitNote(null);
                break;
            case -5:
                ToastUtil.showText(this, String.format(getString(R.string.error_open), name), Toast.LENGTH_LONG);
                notePresenter.exitNote(null);
                break;
            case -7:
                ToastUtil.showText(this, getString(R.string.error_finish_note), Toast.LENGTH_LONG);
                break;
            case -9:
                ToastUtil.showText(this, getString(R.string.error_pc_sync), Toast.LENGTH_LONG);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleExit(true);
    }

    /**
     * With hint true a confirmation dialog is shown; with hint false the exit is carried out
     * directly. If voice is still recording, code 10 stops it and the exit then happens in
     * onGetLastVoicePrint with the last sentences; otherwise exitNote is called at once.
     * exitRequested is set whenever a note exists, including when only the dialog was shown, so a
     * later onStop does not exit again.
     */
    private void handleExit(final boolean hint) {
        final NoteInfo noteInfo = notePresenter != null ? notePresenter.getNoteInfo() : null;
        if (noteInfo != null) {
            // For the flagged recording note the dialog offers save and cancel but has no cancel
            // listener, so cancelling does not delete anything.
            if (isRecordingNote) {
                if (hint) {
                    String tips = getString(R.string.note_exit_hint_record);
                    hintDialog.show(getString(R.string.note_hint),
                            String.format(getString(R.string.note_recording_exit_hint), tips),
                            false, getString(R.string.bt_save),
                            getString(R.string.bt_cancel), this, null);
                } else {
                    if (voiceController.isRecording()) {
                        controlRecord(10);
                    } else {
                        notePresenter.exitNote(null);
                    }
                }
            } else if (noteInfo.getStatus() == 3 ||
                    noteInfo.getStatus() == 4) {
                // For status 3 or 4 the "don't save" button reaches onCancleClick, which deletes
                // the note. When recording cannot be resumed, code 10 is sent at once and no
                // dialog is shown.
                if (voiceController.canResumeRecord()) {
                    if (hint) {
                        String tips = getString(R.string.note_exit_hint_record);
                        hintDialog.show(getString(R.string.note_hint),
                                String.format(getString(R.string.note_recording_exit_hint), tips),
                                true, getString(R.string.bt_save),
                                getString(R.string.note_no_save), this, this);
                    } else {
                        if (voiceController.isRecording()) {
                            controlRecord(10);
                        } else {
                            notePresenter.exitNote(null);
                        }
                    }
                } else {
                    controlRecord(10);
                }
            } else if (playerPresenter.isPlaying()) {
                if (hint) {
                    String tips = getString(R.string.note_exit_hint_play);
                    hintDialog.show(getString(R.string.note_hint),
                            String.format(getString(R.string.note_recording_exit_hint), tips),
                            getString(R.string.note_recording_exit_done), getString(R.string.note_recording_exit_cancle),
                            this);
                } else {
                    if (voiceController.isRecording()) {
                        controlRecord(10);
                    } else {
                        notePresenter.exitNote(null);
                    }
                }
            } else {
                notePresenter.exitNote(null);
            }
            exitRequested = true;
        }
    }

    @Override
    public void setIsUsingOfflineVoice(boolean isUsing) {

    }

    @Override
    public void onBegin(String caller) {

    }

    @Override
    public void onEnd(String caller) {

    }

    @Override
    public void onReady() {
    }

    public void onPrepare() {
    }

    @Override
    public void onVolume(int displayVolume, int originalVolume) {
        // Every volume update refreshes the service notification with the current record time
        // text.
        noteBinder.showNotification(mediaTimer.getRecordTimeText());
    }

    @Override
    public void onPcmData(byte[] bytes, int offset, int length) {

    }


    @Override
    public void onResult(String result, String resultType, int correction) {
        // do nothing
    }

    @Override
    public void onFinish(String result, NluResult nluResult, String userdata, String allresult,
                         VoiceError error, int end) {
        // Sub-error 3001 is treated as the microphone being in use and also exits the note; any
        // other error only vibrates and shows the generic recording error.
        if (error != null && error.isError()) {
            @StringRes int errorId = R.string.error_vocie_recod;
            if (error.getSubErrorCode() == 3001) {
                errorId = R.string.error_mic_in_use;
                notePresenter.exitNote(null);
            }
            VibratorHelper vibratorHelper = new VibratorHelper(this);
            vibratorHelper.vibrate3();
            ToastUtil.showTextRes(this, errorId, Toast.LENGTH_LONG);
        }
        // Results of two characters or fewer are skipped as empty. From 100 items upward only the
        // last 10 are forwarded; for example 150 items give sublist 140 to 150. Parse failures,
        // including a null item list, are caught and logged with code 1287.
        if (!TextUtils.isEmpty(allresult) && allresult.length() > 2) { // not empty { }
            try {
                VoicePrintRaw voicePrintRaw = jsonParser.fromJson(allresult, VoicePrintRaw.class);
                List<VoicePrintItem> items = voicePrintRaw.getItems();
                if (items.size() < 100) {
                    notePresenter.updateVoicePrints(voicePrintRaw.getItems(), false);
                } else {
                    notePresenter.updateVoicePrints(items.subList(items.size() - 10, items.size()), false);
                }
            } catch (Exception e) {
                ThemeStatLogger.logIfBetween1280And1536(1287,
                        "parse error : " + e.getMessage());
            }
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onPlayerPrepared(int amt) {
        // Asks the player for as many volume samples as the wave view can draw.
        playerPresenter.loadVolumes(waveView.getVolumeNum());
    }

    @Override
    public void onPlayerStart() {
    }

    @Override
    public void onPlayerPause() {
    }

    public void onPlayerStop() {
    }

    @Override
    public void onPlayerComplete() {
    }

    @Override
    public void onPlayerPostion(long millisec, float percent) {

    }

    @Override
    public void onSeekComplete(long millisec, float percent) {

    }

    @Override
    public void onGetVolumes(List<Integer> volumes) {

    }

    /**
     * Statuses 2 and 3 show the same prepare error, but only 3 also disables the play button.
     */
    @Override
    public void onPlayerError(int status) {
        switch (status) {
            case 0:
                ToastUtil.showTextRes(this, R.string.error_player, Toast.LENGTH_LONG);
                break;
            case 1:
                ToastUtil.showTextRes(this, R.string.error_player_io, Toast.LENGTH_LONG);
                break;
            case 2:
                ToastUtil.showTextRes(this, R.string.error_player_prepare, Toast.LENGTH_LONG);
                break;
            case 3:
                ToastUtil.showTextRes(this, R.string.error_player_prepare, Toast.LENGTH_LONG);
                mediaBottomBar.setPlayDisable();
                break;
            default:
                break;
        }
    }

    /**
     * Codes 6 and 7 play and pause; 2 and 4 start recording; 3 sends controller code 8, the same
     * code onRing uses; 8 shares. Code 5 saves the title, logs an action depending on status and
     * voice-print type and sends code 9, the same code the max-length and no-space callbacks use.
     * Code 9 sets isRecordingNote before starting.
     */
    @Override
    public void onMediaBtnClick(final int action) {
        switch (action) {
            case 6:
                ActionLogger.getInstance().log(736);
                playerPresenter.play();
                break;
            case 7:
                playerPresenter.pause();
                break;
            case 2:
                startRecord(memberNum);
                break;
            case 3:
                controlRecord(8);
                break;
            case 5:
                if (titleBar != null) {
                    titleBar.saveNewTitle();
                }
                final NoteInfo noteInfo = notePresenter.getNoteInfo();
                switch (noteInfo.getStatus()) {
                    case 3:
                    case 4:
                        int voicePrintType = noteInfo.getVoicePrintType();
                        if (voicePrintType == 0) {
                            ActionLogger.getInstance().log(756);
                        } else if (voicePrintType == 1) {
                            if (noteInfo.isVoicePrintMode()) {
                                ActionLogger.getInstance().log(754);
                            } else {
                                ActionLogger.getInstance().log(752);
                            }
                        }
                        break;
                    default:
                        break;
                }
                controlRecord(9);
                break;
            case 9:
                isRecordingNote = true;
                ActionLogger.getInstance().log(726);
                startRecord(memberNum);
                break;
            case 4:
                startRecord(memberNum);
                break;
            case 8:
                shareNote();
                break;
            default:
                break;
        }
    }

    /**
     * The share text is built from the focused result tab's content plus the audio path; titleBar
     * is set in setUpNote before resultView, so it is available whenever resultView is.
     */
    private void shareNote() {
        if (resultView != null) {
            final List<VoicePrintBean> voicePrintBeans = resultView.getFocusTabContent();
            final String shareText = shareHelper.buildShareText(voicePrintBeans, audioFilePath);
            shareHelper.showShareDialog(getWindow().getDecorView(), titleBar.getTitle(), shareText);
        }
    }

    @Override
    public void onMarkerChanged(final float currPercent) {
        // The marker fraction is turned into milliseconds of the track; for example a 60000 ms
        // track at 0.25 seeks to 15000.
        playerPresenter.seekTo((int) (playerPresenter.getDuration() * currPercent));
    }

    @Override
    public void onMarkerChanging(final float currPercent) {
        // While the marker is dragged only the timer text follows it; the actual seek happens in
        // onMarkerChanged.
        mediaTimer.setPlayerTimerCurrent((long)(playerPresenter.getDuration() * currPercent));
    }

    @Override
    public void maxRecordTimeReached() {
        // Reaching the maximum length finishes recording with code 9, as the save button does,
        // then warns and vibrates.
        controlRecord(9);
        ToastUtil.showTextRes(this, R.string.note_max_pcm_file_size_reached, Toast.LENGTH_LONG);
        VibratorHelper vibratorHelper = new VibratorHelper(NoteActivity.this);
        vibratorHelper.vibrate3();
    }

    @Override
    public void maxRecordTimeNear() {
        ToastUtil.showTextRes(this, R.string.note_max_pcm_file_size_near, Toast.LENGTH_LONG);
    }

    @Override
    public void onNoMoreSpace() {
        // A full disk also finishes recording with code 9, so the audio written so far is kept.
        controlRecord(9);
        ToastUtil.showTextRes(this, R.string.error_record_no_more_space, Toast.LENGTH_LONG);
    }

    @Override
    public void onSpaceLow() {
        ToastUtil.showTextRes(this, R.string.warning_low_space, Toast.LENGTH_LONG);
    }

    @Override
    public void onNoteTitleBarClick(final int action) {
        // Code 0 behaves like the back button; 4 marks the multi-device save and sends exit code
        // 10; 3 shares.
        switch (action) {
            case 0:
                onBackPressed();
                break;
            case 4:
                ActionLogger.getInstance().log(722);
                multiDeviceSave = true;
                controlRecord(10);
                break;
            case 3:
                shareNote();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNoteTitleChanged(final String title) {
        if (notePresenter != null) {
            notePresenter.updateTitle(title);
        }
    }

    @Override
    public void onNickNameEdit(final String userId, final String userName) {
        if (notePresenter != null) {
            // Only the new name is passed on; the user id is not used.
            notePresenter.updateNickName(userName);
        }

    }

    @Override
    public void onQrCodeUrlResult(final String url) {
        // An empty scanned URL only shows a toast; a non-empty one is handed to the presenter to
        // join.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showTextRes(this, R.string.error_url_empty, Toast.LENGTH_LONG);
        } else {
            notePresenter.joinByUrl(url);
        }
    }

    @Override
    public void onMemberSelected(final String mid) {
        notePresenter.selectMember(mid);
    }

    @Override
    public void onRing() {
        // An incoming call sends code 8 to the controller, the same code as bottom-bar action 3.
        controlRecord(8);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant array is not read; permissions registered for code 8 are checked again, and if
        // they are held recording restarts through startRecord.
        if (8 == requestCode) {
            if (PermissionUtils.checkSelfPermissions(PermissionManager.getInstance()
                    .getPermissionsForCode(8))) {
                startRecord(memberNum);
            } else {
                ToastUtil.showTextRes(this, R.string.error_vocie_permission, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onResultViewEvent(final int action) {
        // Code 3 pauses playback, 1 hides the media controls and shadow, 2 shows them again, and 0
        // plays the focused sentence.
        switch (action) {
            case 3:
                if (playerPresenter.isPlaying()) {
                    playerPresenter.pause();
                }
                break;
            case 1:
                //hide all float view and shadow if exist
                mediaBottomBar.setVisibility(View.GONE);
                waveView.setVisibility(View.GONE);
                mediaTimer.setVisibility(View.GONE);
                mediaShadow.setVisibility(View.GONE);
                break;
            case 2:
                //show all float view and shadow if exist
                mediaBottomBar.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.VISIBLE);
                mediaTimer.setVisibility(View.VISIBLE);
                mediaShadow.setVisibility(View.VISIBLE);
                break;
            case 0:
                // Code 0 works as a toggle: while playing it only pauses.
                if (playerPresenter.isPlaying()) {
                    playerPresenter.pause();
                    return;
                }
                final Sentence sentence = resultView.getFocusSentence();
                long sentenceStart = sentence.getBeginTime();
                long sentenceEnd = sentence.getEndTime();
                final List<AudioInfo> audioList = notePresenter.getNoteInfo().getAudioList();
                int size = audioList.size();
                // Segments are scanned from the newest, and the first one whose span contains the
                // sentence wins. For example, with segment 0 at offset 0 and length 1000 and
                // segment 1 at offset 5000 and length 2000, a sentence from 5200 to 5600 matches
                // segment 1, and the play offset is the sum of the earlier lengths, 1000. If no
                // segment contains the sentence, nothing plays.
                for (int i = size - 1; i >= 0; i--) {
                    final AudioInfo audioInfo = audioList.get(i);
                    final long audioStart = audioInfo.getOffset();
                    if (audioStart <= sentenceStart && (audioStart + audioInfo.getLength()) >= sentenceEnd) {
                        long offset = 0;
                        for (int j = 0; j < i; j++) {
                            offset += audioList.get(j).getLength();
                        }
                        playerPresenter.playRange((int) (offset + sentence.getStartTime()),
                                (int) (offset + sentence.getDuration()));
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdateSentence(final Sentence sentence) {
        if (notePresenter != null) {
            notePresenter.updateSentence(sentence);
        }
    }

    @Override
    public void onOkBtnClick() {
        // Confirming an exit dialog repeats handleExit without the hint, which performs the stop
        // or exit.
        handleExit(false);
    }

    @Override
    public void onCancleClick() {
        // Code -1 is sent with no parameters and no callback, then the note and its audio are
        // deleted and the screen exits.
        voiceController.control(-1, null, null);
        notePresenter.deleteNote(audioFilePath);
        notePresenter.exitNote(null);
    }

    @Override
    public void onGetLastVoicePrint(final int action, final List<VoicePrintItem> lastSentences) {
        // Code 8 saves the final voice prints. Code 9 saves them as well, prepares playback from
        // the PCM file, sets status 5 and, when the result list is empty, asks whether to keep or
        // delete the note. Code 10 exits with the last sentences.
        switch (action) {
            case 8:
                notePresenter.updateVoicePrints(lastSentences, true);
                notePresenter.save();
                break;
            case 9:
                notePresenter.updateVoicePrints(lastSentences, true);
                notePresenter.save();
                playerPresenter.setDataSource(recordIOHelper.getPcmFilePath());
                playerPresenter.prepareAsync();
                setNoteStatus(5);
                if (resultView != null) {
                    boolean isEmptyResult = resultView.isEmptyAdapterData();
                    if (isEmptyResult) {
                        hintDialog.show(getString(R.string.note_hint),
                                getString(R.string.note_empty_result_save),
                                false, getString(R.string.bt_save),
                                getString(R.string.bt_delete),
                                new NoteHintDialog.OnOkBtnClick() {
                                    @Override
                                    public void onOkBtnClick() {
                                        hintDialog.dismiss();
                                    }

                                },
                                new NoteHintDialog.OnCancleBtnClick() {
                                    @Override
                                    public void onCancleClick() {
                                        notePresenter.deleteNote(audioFilePath);
                                        notePresenter.exitNote(null);
                                    }
                                }
                        );
                    }
                }
                break;
            case 10:
                notePresenter.exitNote(lastSentences);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNoteRecordStatusChange(final int status) {
        // Status changes are ignored while finishing. Codes 4 and 6 dismiss the loading dialog, 2
        // shows the saving text, and 5 saves the voice prints with a null list and then dismisses.
        if (!isFinishing()) {
            switch (status) {
                case 4:
                case 6:
                    loadingHelper.dismiss();
                    break;
                case 2:
                    loadingHelper.showDefault(this, getString(R.string.note_saving));
                    break;
                case 5:
                    if (notePresenter != null) {
                        notePresenter.updateVoicePrints(null, true);
                        notePresenter.save();
                        loadingHelper.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // The screen stays on while recording. The meeting killer is initialised before the bind
        // result is checked, so onDestroy can stop it even after a failed bind, which shows a
        // toast, logs code 1288 and finishes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        serviceIntent = new Intent(this, NoteService.class);
        serviceBound = bindService(serviceIntent, this, BIND_AUTO_CREATE);
        meetingKiller = new MeetingKiller(this);
        meetingKiller.init();
        if (!serviceBound) {
            ToastUtil.showTextRes(this, R.string.error_service_no_bind, Toast.LENGTH_LONG);
            ThemeStatLogger.logIfBetween1280And1536(1288, "");
            finish();
        }
    }

    /**
     * Public entry point that ends the note without the confirmation dialog, the same as onStop's
     * silent exit.
     */
    public void tryFinishNoteUnderRecording() {
        handleExit(false);
    }
}
