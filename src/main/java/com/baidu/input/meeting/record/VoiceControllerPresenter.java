package com.baidu.input.meeting.record;

import com.baidu.input.meeting.bean.VoicePrintItem;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.VoicePresenterImpl;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.voiceparam.StartParam;
import com.baidu.input.voice.view.VoiceView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the meeting recording over the shared voice presenter. Status codes sent to the views:
 * 1 recording, 2 saving, 4 paused after a save, 5 stopped by the session itself, 6 finished.
 */
public class VoiceControllerPresenter implements VoiceView {

    public interface OnGetLastVoicePrint {
        void onGetLastVoicePrint(int action, List<VoicePrintItem> lastSentences);
    }

    private VoicePresenterImpl voicePresenter;
    private final List<VoiceView> listeners = new ArrayList<>();
    private final List<VoiceStatusChangeView> views = new ArrayList<>();
    private boolean recording;
    private boolean paused;
    private int pendingAction = -1;
    private StartParam tailParam;
    private OnGetLastVoicePrint callback;
    private List<VoicePrintItem> lastVoicePrints;

    public VoiceControllerPresenter(VoicePresenterImpl voicePresenter) {
        this.voicePresenter = voicePresenter;
        voicePresenter.addView(this);
    }

    public void addListener(VoiceView listener) {
        listeners.add(listener);
        voicePresenter.addView(listener);
    }

    public void addView(VoiceStatusChangeView view) {
        views.add(view);
    }

    public void startVoice(StartParam param) {
        lastVoicePrints = null;
        if (voicePresenter.start(param)) {
            recording = true;
            paused = false;
            notifyStatus(1);
        }
    }

    /**
     * Stops the recording for the action (8 pause and save, 9 finish, 10 save and exit), sends the
     * tail frame to flush the last sentence and reports the voice prints to the callback; -1
     * drops the recording.
     */
    public void control(int action, StartParam tailParam, OnGetLastVoicePrint callback) {
        if (action == -1) {
            pendingAction = -1;
            this.tailParam = null;
            this.callback = null;
            if (recording) {
                recording = false;
                voicePresenter.cancel();
            }
            paused = false;
            return;
        }
        this.callback = callback;
        pendingAction = action;
        if (recording) {
            this.tailParam = tailParam;
            notifyStatus(2);
            voicePresenter.stop();
        } else {
            finishAction();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean canResumeRecord() {
        return recording || paused;
    }

    public void release() {
        if (recording) {
            voicePresenter.cancel();
        }
        recording = false;
        voicePresenter.removeView(this);
        for (VoiceView listener : listeners) {
            voicePresenter.removeView(listener);
        }
        listeners.clear();
        views.clear();
        callback = null;
    }

    private void finishAction() {
        final int action = pendingAction;
        final OnGetLastVoicePrint listener = callback;
        pendingAction = -1;
        callback = null;
        recording = false;
        paused = action == 8;
        notifyStatus(action == 9 ? 6 : 4);
        if (listener != null) {
            listener.onGetLastVoicePrint(action, lastVoicePrints);
        }
    }

    private void notifyStatus(int status) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).onNoteRecordStatusChange(status);
        }
    }

    @Override
    public void setIsUsingOfflineVoice(boolean useOfflineEngine) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onBegin(String sn) {
    }

    @Override
    public void onPcmData(byte[] data, int start, int length) {
    }

    @Override
    public void onVolume(int volumePercent, int volume) {
    }

    @Override
    public void onEnd(String sn) {
    }

    @Override
    public void onResult(String sn, String text, int type) {
        // Type 4 carries the voice prints of the sentences recognized so far.
        if (type == 4) {
            try {
                VoicePrintItem[] items = new Gson().fromJson(text, VoicePrintItem[].class);
                if (items != null) {
                    lastVoicePrints = new ArrayList<>(Arrays.asList(items));
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Override
    public void onFinish(String text, NluResult result, String resultType, String pcm, VoiceError voiceError, int insertPosition) {
    }

    @Override
    public void onExit() {
        if (pendingAction == -1) {
            if (recording) {
                recording = false;
                paused = true;
                notifyStatus(5);
            }
            return;
        }
        if (tailParam != null) {
            StartParam param = tailParam;
            tailParam = null;
            if (voicePresenter.start(param)) {
                return;
            }
        }
        finishAction();
    }
}
