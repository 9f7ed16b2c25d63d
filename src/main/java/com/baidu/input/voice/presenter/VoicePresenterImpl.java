/*
 * Connects a VoiceModel to a list of VoiceView listeners. start() gives the model a callback whose
 * events are passed to every view in the order the views were added. Results of types 2 to 4 are
 * held in fields and reach views only through onFinish, after which they are cleared. The volume
 * strategy is lowered after start and restored on finish. The wake lock is acquired on ready and
 * released on destroy. Both strategies are no-ops until replaced. The views list is shared live
 * through getViewList, so changes made by callers during dispatch show up in the loops.
 */
package com.baidu.input.voice.presenter;

import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.model.VoiceModel;
import com.baidu.input.voice.presenter.devicevolume.EmptyDeviceVolumeStrategy;
import com.baidu.input.voice.presenter.devicevolume.IDeviceVolumeStrategy;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.voiceparam.StartParam;
import com.baidu.input.voice.presenter.wakelock.EmptyWakeLockStrategy;
import com.baidu.input.voice.presenter.wakelock.IWakeLockStrategy;
import com.baidu.input.voice.view.VoiceView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoicePresenterImpl implements VoicePresenter {

    /**
     * Holds no duplicates, because addView checks first. Dispatch order is insertion order.
     */
    private ArrayList<VoiceView> views;
    private VoiceModel voiceModel;
    /**
     * nluResult, resultText and resultExtra are filled by notifyResult during a session and reset
     * to null by notifyFinish.
     */
    private NluResult nluResult;
    private String resultText;
    private String resultExtra;

    private IDeviceVolumeStrategy volumeStrategy;
    private IWakeLockStrategy wakeLockStrategy;

    @Override
    public List getViews() {
        return getViewList();
    }

    public VoicePresenterImpl(VoiceModel model) {
        init();

        voiceModel = model;
    }

    private void init() {
        views = new ArrayList<>();

        volumeStrategy=new EmptyDeviceVolumeStrategy();
        wakeLockStrategy = new EmptyWakeLockStrategy();
    }

    /**
     * Replace this before start(). The strategy that lowered the volume must also be the one asked
     * to restore it, since a strategy keeps its own saved level.
     */
    public void setVolumeStrategy(IDeviceVolumeStrategy volumeStrategy) {
        this.volumeStrategy = volumeStrategy;
    }

    @Override
    public void addView(VoiceView view) {
        // Skipping a view already present ensures each view gets every event once.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    @Override
    public void removeView(VoiceView view) {
        if (views.contains(view)) {
            views.remove(view);
        }
    }

    /**
     * Returns the internal list, not a copy, so callers' edits change who receives callbacks.
     */
    public ArrayList<VoiceView> getViewList() {
        return views;
    }

    @Override
    public void clearViews() {
        views.clear();
    }

    @Override
    public VoiceError getStartError() {
        // Each call runs the model's initRecorder again and returns its error.
        return voiceModel.initRecorder();
    }

    @Override
    public VoiceError getStopError() {
        return voiceModel.releaseRecorder();
    }

    @Override
    public boolean start(StartParam param) {

        // The callback is created anew for each start and reads the presenter's current views list
        // on every event.
        VoiceError error = voiceModel.start(param.toParamMap(), new VoiceModel.VoiceCallback() {

            @Override
            public void onReady() {
                notifyReady();
            }

            @Override
            public void onBegin(String eventName) {
                // The size is re-read on each pass, so a view added during dispatch also receives
                // the current event.
                for (int i = 0; i < views.size(); i++) {
                    VoiceView view = views.get(i);
                    view.onBegin(eventName);
                }
            }

            @Override
            public void onPcmData(byte[] data, int offset, int length) {
                for (int i = 0; i < views.size(); i++) {
                    VoiceView view = views.get(i);
                    view.onPcmData(data, offset, length);
                }
            }

            @Override
            public void onVolume(int volume, int rangeLength) {
                for (int i = 0; i < views.size(); i++) {
                    VoiceView view = views.get(i);
                    view.onVolume(volume, rangeLength);
                }
            }

            @Override
            public void onEnd(String eventName) {
                for (int i = 0; i < views.size(); i++) {
                    VoiceView view = views.get(i);
                    view.onEnd(eventName);
                }
            }

            @Override
            public void onFinish(String eventName, VoiceError error, int errorType) {
                notifyFinish(eventName, error, errorType);
            }

            @Override
            public void onResult(String method, String json, int resultType) {
                notifyResult(method, json, resultType);
            }

            @Override
            public void onExit() {
                for (int i = 0; i < views.size(); i++) {
                    VoiceView view = views.get(i);
                    view.onExit();
                }
            }

            // Events the model does not classify are dropped.
            @Override
            public void onUnknownEvent(String method, String json) {

            }
        });

        // Lowered after the model returns from start. notifyFinish restores it unless the error
        // type is 16.
        volumeStrategy.lowerVolumeForVoice();

        // Reports success as the negation of the model's error flag.
        return !error.isError();
    }

    @Override
    public void cancel() {
        voiceModel.cancel();
    }

    @Override
    public void stop() {
        voiceModel.stop();
    }

    @Override
    public void update(int finish) {
        voiceModel.update(finish);
    }

    @Override
    public void destroy() {
        // The wake lock is released before the model is torn down.
        releaseWakeLock();
        voiceModel.destroy();
    }

    private void releaseWakeLock() {
        wakeLockStrategy.release();
    }

    private void notifyReady() {
        // Acquired before any view sees onReady.
        wakeLockStrategy.acquire();


        for (int i = 0; i < views.size(); i++) {
            VoiceView view = views.get(i);
            view.onReady();
        }
    }

    private void notifyFinish(String eventName, VoiceError error, int errorType) {
        // error type 16 leaves the lowered volume in place
        if (errorType != 16) {
            volumeStrategy.restoreVolume();
        }

        for (int i = 0; i < views.size(); i++) {
            VoiceView view = views.get(i);
            // Views get whatever was buffered. Any of the three results may be null if that result
            // type never arrived.
            view.onFinish(eventName, nluResult, resultText, resultExtra, error, errorType);
        }

        // All stored results are cleared so the next session starts empty.
        nluResult = null;
        resultText = null;
        resultExtra = null;

    }

    private void notifyResult(String eventName, String json, int resultType) {
        // Types 0 and 1 go straight to views. Types 2, 3 and 4 are buffered for onFinish. Any
        // other type is ignored.
        switch (resultType) {
            case 0:
                for (int i = 0; i < views.size(); i++) {
                    VoiceView view = views.get(i);
                    view.onResult(eventName, json, resultType);
                }
                break;

            case 1:
                for (int i = 0; i < views.size(); i++) {
                    VoiceView view = views.get(i);
                    view.onResult(eventName, json, resultType);
                }
                break;

            case 2:
                // the NLU json is kept until the session finishes
                try {
                    // NluResult.parse returns null for JSON lacking the expected keys. Malformed
                    // JSON only logs and leaves the previous value.
                    nluResult = com.baidu.input.voice.presenter.nlu.NluResult.parse(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                resultText = json;
                break;

            case 4:
                resultExtra = json;
                break;

            default:
                break;
        }
    }
}
