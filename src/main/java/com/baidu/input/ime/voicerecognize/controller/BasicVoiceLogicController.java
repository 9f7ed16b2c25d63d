/*
 * Coordinates a voice-input session for the input method. It starts, stops, cancels and finishes
 * recognition through one static presenter, builds the per-session start parameters, and picks the
 * decoder and punctuation modes from network state and editor attributes. Screen-side work goes to
 * an area helper, which must be set with setAreaHandler before prepareVoice, openMic, finishVoice
 * or any composing-text method runs. Callbacks go to a voice handler set with setVoiceHandler.
 * Delayed steps are posted as numbered messages to a main-looper Handler that forwards every
 * message to the area helper, and statistics records are reported at prepare, stop, cancel and
 * finish.
 */
package com.baidu.input.ime.voicerecognize.controller;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.baidu.DeviceIdHelper;
import com.baidu.VibratorProvider;
import com.baidu.input.R;
import com.baidu.input.common.whitelist.update.IUpdateListener;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.voicerecognize.IVoiceInputConnHandler;
import com.baidu.input.ime.voicerecognize.VoicePidWhiteListManager;
import com.baidu.input.ime.voicerecognize.VoicePunctuationBlackList;
import com.baidu.input.ime.voicerecognize.common.Voice8410Data;
import com.baidu.input.ime.voicerecognize.common.VoiceConstant;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.helper.BasicVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.multimedia.MutiErrHandler;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.voice.Injection;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.VoicePresenter;
import com.baidu.input.voice.presenter.VoicePresenterImpl;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.voiceparam.StartParam;
import com.baidu.util.Base64Encoder;
import com.baidu.ActionLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller used for voice recognition logic
 */
public class BasicVoiceLogicController implements IVoiceInputConnHandler {

    /**
     * Static and shared by every controller: the first constructor that finds it null creates it,
     * and later instances reuse it.
     */
    private static VoicePresenter presenter;
    /**
     * Written by setState together with previousState, so after any setState call the two hold the
     * same value.
     */
    private byte currentState;
    /**
     * Reported as the mode of the cancel statistic in cancelVoice.
     */
    private int previousState;
    private AbsVoiceHandler voiceHandler;
    /**
     * The parameter built by the latest createStartParam call; it is null until then, which is why
     * the stop and cancel reports check it before reading its serial number.
     */
    private StartParam startParam;

    /**
     * Bound to the main looper, so delayed messages posted from any thread are handled on the UI
     * thread, then passed on to dispatchMessage.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            BasicVoiceLogicController.this.dispatchMessage(msg);
        }
    };
    /**
     * Assigned only through setAreaHandler; most methods here dereference it without a null check.
     */
    protected BasicVoiceAreaHandlerHelper areaHelper;

    /**
     * Each global is set up only when still null, so building several controllers reuses the first
     * error handler, presenter and message array.
     */
    public BasicVoiceLogicController() {
        if (Global.errHandlerA == null) {
            Global.errHandlerA = new MutiErrHandler((byte) 1);
            Global.errHandlerA.init();
        }
        if (getPresenter() == null) {
            presenter =
                    new VoicePresenterImpl(Injection.createVoiceModel(Global.getContext()));
        }
        if (StrGroup.pendingList == null) {
            StrGroup.pendingList =
                    Global.imeService.getResources().getStringArray(R.array.VOICEMSG);
        }
    }

    public static VoicePresenter getPresenter() {
        return presenter;
    }

    public void setVoiceHandler(AbsVoiceHandler voiceHandler) {
        this.voiceHandler = voiceHandler;
    }

    /**
     * Returns false in this class regardless of state.
     */
    public boolean isVoiceEnabled() {
        return false;
    }

    /**
     * Prepare before voice input
     */
    public void prepareVoice() {
        // The helper is notified before the permission check, so it runs even when recording is
        // not permitted.
        areaHelper.onPrepared();
        // Without record-audio permission, the volume strategy, the license copy and the
        // activation statistic are all skipped.
        if (PermissionUtils.hasRecordAudioPermission()) {
            ((VoicePresenterImpl) getPresenter()).setVolumeStrategy(Injection
                    .createDeviceVolumeStrategy(Global.getContext()));
            String licenseFile =
                    FilesManager.getInstance().getFilePath("license-android-easr-ime.dat");
            File license = new File(licenseFile);
            // The license is copied only when absent, so an existing file is left as is.
            if (!license.exists()) {
                VoiceUtils.copyLicenseFile();
            }

            // Entrance value 8 is excluded; the statistic built with code 8 is reported for every
            // other entrance.
            if (VoicePanelEntranceManager.getEntrance() != 8) {
                Voice8410Data activateData =
                        new Voice8410Data.Builder(8).build();
                VoiceUtils.reportStat(activateData);
            }
        }
    }

    /**
     * Open microphone
     */
    public void openMic() {
        // When the animation flag is set, the current record capability is stored in the
        // skin-apply-pending flag and the animation flag is cleared, so this capture runs once
        // until the flag is set again.
        if (Global.getAnimationEnabled()) {
            Global.setSkinApplyPending(VoiceUtils.canRecordAudio());
            Global.setAnimationEnabled(false);
        }
        // The presenter's start result is examined only while the pending flag is true. An error
        // ends the session through areaHelper.onFinish unless the IME is in its tiny voice float
        // candidate state.
        if (Global.getSkinApplyPending()) {
            VoiceError openError = getPresenter().getStartError();
            if (openError.isError() &&
                    Global.imeService.getCurentState() !=
                            Global.imeService.getTinyVoiceFloatCandState()) {
                // start failed, stop recognize
                areaHelper.onFinish(null, null, null,
                        null, openError, 0);
            }
        }
    }

    /**
     * Close microphone
     */
    public void closeMic() {
        // The returned error is discarded here.
        getPresenter().getStopError();
    }

    /**
     * Finish voice input
     */
    public void finishVoice() {
        getPresenter().getStopError();
        // Composing text is committed right after the presenter stops, before the helper is marked
        // as having no text.
        finishComposingText();
        setVoiceActive(false);
        // Clears every pending message first, including the timeouts stopRecording posted, so they
        // cannot fire after finishing. Then message 1 is queued for 2000 ms later and message 2
        // immediately, both handled by the area helper.
        getHandler().removeCallbacksAndMessages(null);
        getHandler().sendEmptyMessageDelayed(1, 2000);
        getHandler().sendEmptyMessage(2);
        onVoiceStopped();
        //结束当前的翻译状态
        if (TranslateManager.getInstance().isActive()) {
            TranslateManager.getInstance().finish();
        }
        // Views are cleared after translation ends, then the finish statistic (code 9) is reported
        // and the helper's retry handler runs last.
        getPresenter().clearViews();
        Voice8410Data cancelFinishData = new Voice8410Data.Builder(9).build();
        VoiceUtils.reportStat(cancelFinishData);
        areaHelper.onRetryClick();
    }

    public void cancelVoiceInput() {
        cancelVoice(false);
    }

    /**
     * Cancel the voice input
     *
     * @param isMultiVoiceRecoginzeDelete whether to clear the composing text
     */
    public void cancelVoice(boolean isMultiVoiceRecoginzeDelete) {
        // When true, composing text is cleared before the presenter cancels, so recognized but
        // uncommitted text is dropped rather than kept.
        if (isMultiVoiceRecoginzeDelete) {
            clearComposingText();
        }
        getPresenter().cancel();
        // Drops the delayed messages 4, 5 and 6 so none of them is handled after a cancel; message
        // 0 from startVoice is not removed here.
        getHandler().removeMessages(5);
        getHandler().removeMessages(4);
        getHandler().removeMessages(6);
        //结束当前的语音翻译状态
        if (TranslateManager.getInstance().isActive()) {
            TranslateManager.getInstance().cancel();
        }
        // The handler's offline flag is reset only when offline recognition is not in use.
        if (!VoiceUtils.isOfflineRecognition()) {
            getVoiceHandler().setIsUsingOfflineVoice(false);
        }
        // The serial number is null when no start parameter has been built yet.
        Voice8410Data cancelData =
                new Voice8410Data.Builder(2).setMode(getPreviousState()).
                        setSn(getStartParam() != null ? getStartParam().getSn() : null).build();
        VoiceUtils.reportStat(cancelData);
    }

    /**
     * Callback when voice input is started
     */
    public void onTouchDown() {
        // The long 300 ms vibration happens only with accessibility services enabled.
        if (Global.accessibilityManager != null
                && Global.accessibilityManager.isEnabled()) {
            VibratorProvider.vibrate(Global.imeService, 300L);
        }
        // State 1 updates the presenter and logs action 522 through setState.
        setState((byte) 1);
    }

    /**
     * Stop voice input
     * @param needVibration true:need vibration, false:no vibration
     */
    public void stopRecording(boolean needVibration) {
        // Removing message 0 keeps a start that startVoice has already scheduled from firing after
        // this stop.
        getHandler().removeMessages(0);
        getHandler().removeMessages(6);
        if (needVibration) {
            // vibrateTwice sleeps on the calling thread, so the presenter stop is delayed by at
            // least 70 ms when vibration is requested.
            vibrateTwice();
        }
        getPresenter().stop();
        long timeout = 0;
        // Picks the delay for message 4: for example, networkType 3 posts it after 10000 ms and
        // networkType 1 after 15000 ms.
        if (Global.networkType >= 3) {
            timeout = 10000;
        } else if (Global.networkType <= 2) {
            timeout = 15000;
        }
        if (timeout > 0) {
            Message msg = Message.obtain();
            msg.what = 4;
            getHandler().sendMessageDelayed(msg, timeout);
        }
        // On devices whose brand is OPPO or VIVO (ignoring case) and whose networkType is 1 to 3,
        // message 5 is also posted after 5000 ms. With networkType 4, only message 4 is posted.
        if (Global.networkType <= 3 && Global.networkType > 0) {
            if (Build.BRAND.equalsIgnoreCase("OPPO")
                    || Build.BRAND.equalsIgnoreCase("VIVO")) {
                Message multiMsg = Message.obtain();
                multiMsg.what = 5;
                getHandler().sendMessageDelayed(multiMsg, 5000);
            }
        }
        Voice8410Data stopData =
                new Voice8410Data.Builder(1).
                        setSn(getStartParam() != null ? getStartParam().getSn() : null).build();
        VoiceUtils.reportStat(stopData);
    }

    /**
     * Start voice input
     */
    public void startVoice() {
        // In both branches the actual start happens when the handler dispatches message 0 to the
        // area helper 16 ms later. If the whitelist is updating, it is posted at once; otherwise a
        // fetch runs first and its listener posts it.
        if (VoicePidWhiteListManager.getInstance().isUpdating()) {
            getHandler().sendEmptyMessageDelayed(0, 16);
        } else {
            VoicePidWhiteListManager.getInstance().fetchUpdate(new IUpdateListener() {
                @Override
                public void onUpdate(Object data) {
                    // Casts the update payload to Boolean; onPidUpdated posts the start message
                    // whatever the value is.
                    onPidUpdated((Boolean) data);
                }

                public void onPidUpdated(Boolean isSuccess) {
                    getHandler().sendEmptyMessageDelayed(0, 16);
                }
            });
        }
    }

    public void onImeAction(int action) {
        // Only this action value clears composing text; all other actions are ignored.
        if (action == 983080) {
            clearComposingText();
        }
    }

    public void onVoiceHidden() {
        // Recognition restarts through the helper when the voice panel is hidden.
        areaHelper.startRecognition();
    }

    /**
     * Create input param and set relative properties
     *
     * @return recognize param
     */
    public StartParam createStartParam() {
        // Every call builds a fresh parameter with a new random UUID serial and stores it in the
        // field, so later stop and cancel reports carry the same serial.
        StartParam startParam = new StartParam();
        String uuid = UUID.randomUUID().toString();
        startParam.setSn(uuid);
        startParam.setExtractedText(getExtractedText());
        startParam.setSingleShot(VoiceUtils.isVoiceInputAllowed());
        // The whitelist is looked up with the editor's imeOptions, input type and hint text,
        // giving the pid and key used below.
        final VoicePidWhiteListManager.VoicePidParam voiceParam =
                VoicePidWhiteListManager.getInstance().findParam(Global.imeService.imeOptions,
                        ImeBaseGlobal.getInputType(), Global.imeService.hintText);
        startParam.setPidAndKey(voiceParam.getPid(), voiceParam.getKey());
        // Only pid 597 adds the audio_compression_type extra, set to 3.
        if (voiceParam.getPid() == 597) {
            startParam.addExtraParams(new HashMap<String, Object>() {
                {
                    put("audio_compression_type", 3);
                }
            });
        }
        startParam.setPunctuationMode(getPunctuationMode());
        startParam.setDecoderType(getRecognitionMode());
        startParam.setLicenseFilePath(FilesManager.getInstance().
                getFilePath("license-android-easr-ime.dat"));
        startParam.setAsrBaseFilePath(FilesManager.getInstance().getSdcardDir() +
                VoiceConstant.OFFLINE_MODEL_PATH);
        // Builds "INPUT&cuid&version&entrance&package", wraps it under "realtime-log" and stores
        // the serialized JSON as "realtime-data". If a JSONException is thrown, realtime-data is
        // simply omitted.
        Map<String, Object> extraParams = new HashMap<String, Object>();
        String logStr = "INPUT";
        logStr += "&" + Global.getCuid();
        logStr += "&" + Global.versionName;
        logStr += "&" + VoicePanelEntranceManager.getEntrance();
        logStr += "&" + Global.getEditorPackageName();
        JSONObject realTimeLog = new JSONObject();
        try {
            realTimeLog.put("realtime-log", logStr);
            extraParams.put("realtime-data", realTimeLog.toString());
        } catch (JSONException e) {
        }
        try {
            // Only for pid 598: a JSON object holding cuid, client package and a user agent of the
            // form "Android;release;version;brand-model" is Base64-encoded into data_info.
            if (voiceParam.getPid() == 598) {
                JSONObject dataPam = new JSONObject();
                JSONObject pamContent;
                String oSVersion = Build.VERSION.RELEASE;
                String pName = Global.versionName;
                String ua = "Android;" + oSVersion + ";" + pName
                        + ";" + Build.BRAND + "-" + Build.MODEL;
                pamContent = new JSONObject();
                String cuid = DeviceIdHelper.getCUID(Global.getContext());
                pamContent.put("cuid", cuid);
                String source = Global.getEditorPackageName();
                pamContent.put("ClientApp", source);
                pamContent.put("UserAgent", ua);
                String b64Msg = pamContent.toString();
                b64Msg = Base64Encoder.B64Encode(b64Msg, "UTF-8");
                dataPam.put("data_info", b64Msg);
                String dataPamStr = dataPam.toString();
                // The serialized payload is added only when it is at most 20 * 1024 = 20480
                // characters; longer payloads are dropped without notice.
                if (dataPamStr.length() <= 20 * 1024) {
                    extraParams.put("decoder-server.pam", dataPam.toString());
                }
            }
        } catch (JSONException e) {
            //ignore
        }
        startParam.addExtraParams(extraParams);
        this.startParam = startParam;
        return startParam;
    }

    /**
     * Get recognition mode.
     *
     * @return decoder type.
     */
    public static int getRecognitionMode() {
        // Refreshed first so that the networkType read below is current.
        NetworkStateUtils.refreshNetworkState(Global.getContext());
        int deocderType;
        TranslateManager mTranslateManager = TranslateManager.getInstance();
        // The offline branch is taken only when voice input is not allowed and offline fallback is
        // enabled. In every other case, networkType 0 gives 0 and anything else gives 2.
        if (!VoiceUtils.isVoiceInputAllowed() && mTranslateManager.isOfflineFallbackEnabled()) {
            boolean isOfflineAllowed = false;
            int cpuAbi = VoiceUtils.getCpuFeatures();
            // Offline use needs an available offline engine and bit 2 of the CPU feature mask; for
            // example, features 3 qualify but 1 do not.
            if (OfflineVoiceManager.getInstance().isOfflineAvailable()
                    && (cpuAbi & 2) != 0) {
                isOfflineAllowed = true;
            }
            if (!isOfflineAllowed) {
                if (Global.networkType == 0) {
                    deocderType = 0;
                } else {
                    deocderType = 2;
                }
            } else {
                // Offline allowed: networkType 0 or 1 gives 1, types 2 and 3 give 1 only when
                // option flag 2481 is set (otherwise 2), and any other type gives 2. For example,
                // type 2 with the flag off gives 2.
                if (Global.networkType == 0 || Global.networkType == 1) {
                    deocderType = 1;
                } else if (Global.networkType > 0 && Global.networkType < 4) {
                    if (!Global.option.getFlag(2481)) {
                        deocderType = 2;
                    } else {
                        deocderType = 1;
                    }
                } else {
                    deocderType = 2;
                }
            }
        } else {
            if (Global.networkType == 0) {
                deocderType = 0;
            } else {
                deocderType = 2;
            }
        }
        return deocderType;
    }

    /**
     * Get punctuation mode.
     *
     * @return punctuation mode.
     */
    public static int getPunctuationMode() {
        // Starts from the stored level key296Level, which the checks below may override.
        int currentLevel = ImePref.key296Level;
        int inputType = ImeBaseGlobal.getInputType();
        int mask = inputType & EditorInfo.TYPE_MASK_VARIATION;
        final int action = Global.imeService.imeOptions & EditorInfo.IME_MASK_ACTION;

        VoicePunctuationBlackList blackList =
                VoicePunctuationBlackList.getInstance();
        boolean punctuationAllowed =
                blackList.isPunctuationAllowed();
        // A blacklisted context forces level 1 no matter what the editor reports.
        if (!punctuationAllowed) {
            currentLevel = 1;
        } else {
            boolean shouldClose = false;
            // shouldClose is set in three cases. The first is when the editor sets either the
            // no-accessory-action or the no-enter-action flag. The second is a multi-line field
            // whose action is not NEXT. The third is when the variation is none of the listed URI,
            // email, password, name or postal kinds and the action is not SEARCH, GO or DONE.
            if ((Global.imeService.imeOptions
                    & (EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) != 0) {
                shouldClose = true;
            } else if ((inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                    && action != EditorInfo.IME_ACTION_NEXT) {
                //文本框
                shouldClose = true;
            } else if (mask != InputType.TYPE_TEXT_VARIATION_URI
                    && mask != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                    && mask != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                    && mask != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    && mask != InputType.TYPE_TEXT_VARIATION_PASSWORD
                    && mask != InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                    && mask != InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                    && mask != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    && action != EditorInfo.IME_ACTION_SEARCH
                    && action != EditorInfo.IME_ACTION_GO
                    && action != EditorInfo.IME_ACTION_DONE) {
                shouldClose = true;
            }
            // For example, a single-line plain-text field with action DONE fails every check and
            // gets level 1. A multi-line field with action NONE keeps the stored level, becomes 2
            // if translation needs punctuation, or drops from 2 to 0 when voice input is allowed.
            if (shouldClose) {
                if (TranslateManager.getInstance().needsPunctuation()) {
                    currentLevel = 2;
                } else if (currentLevel == 2 && VoiceUtils
                        .isVoiceInputAllowed()) {
                    currentLevel = 0;
                }
            } else {
                currentLevel = 1;
            }
        }
        return currentLevel;
    }

    /**
     * Set the state, update the presenter and log the state change
     */
    public void setState(byte state) {
        // The field is stored before the presenter update, and previousState receives the same
        // value afterwards.
        this.currentState = state;
        getPresenter().update(state);
        previousState = state;
        // Only states 0 and 1 are logged, as actions 520 and 522; other states are stored without
        // a log entry.
        if (state == 0) {
            ActionLogger.getInstance().log(520);
        } else if (state == 1) {
            ActionLogger.getInstance().log(522);
        }
    }

    /**
     * Gives two 30 ms pulses separated by a 70 ms sleep on the caller's thread; an interrupt only
     * shortens the gap.
     */
    private void vibrateTwice() {
        Vibrator vibrator = VibratorProvider.getVibrator(Global.imeService);
        vibrator.vibrate(30);
        try {
            Thread.sleep(70);
        } catch (InterruptedException e) {
            //do nothing
        }
        vibrator.vibrate(30);
    }

    /**
     * Callback when key pressed/long pressed event is triggered.
     *
     * @param longPress  whether it is a long press.
     * @param function   key function.
     */
    public void onComposingKey(boolean longPress, int function) {
        // Long presses are never logged. Among short presses, 12290 and 65292 share log 476 and
        // 983076 and 983080 share log 478; unlisted functions log nothing.
        if (!longPress) {
            switch (function) {
                case 12290:
                    ActionLogger.getInstance().log(476);
                    break;
                case 65292:
                    ActionLogger.getInstance().log(476);
                    break;
                case 983056:
                    ActionLogger.getInstance().log(474);
                    break;
                case 983076:
                    ActionLogger.getInstance().log(478);
                    break;
                case 983079:
                    ActionLogger.getInstance().log(480);
                    break;
                case 983080:
                    ActionLogger.getInstance().log(478);
                    break;
                default:
                    break;
            }
        }
    }

    public void onRecognizeError(int step, int error) {
        NetworkStateUtils.refreshNetworkState(Global.getContext());
        // With no network and offline fallback enabled, error 1000001 is reported as a finish
        // rather than an error.
        if (error == 1000001 &&
                Global.networkType == 0
                && TranslateManager.getInstance().isOfflineFallbackEnabled()) {
            getVoiceHandler().onRecognizeFinish(true, 1000001, 0);
        } else {
            // A permission failure (step 1000, error 1000006) requests record-audio permission
            // unless the entrance is 3, and no error reaches the handler.
            if (step == 1000
                    && error == 1000006) {
                if (VoicePanelEntranceManager.getEntrance()
                        != 3) {
                    PermissionUtils.requestRecordAudioPermission(null);
                }
            } else {
                // For step 2 in fallback mode, the session finishes with a final argument of 1
                // when offline is available, or 0 when there is no network. Otherwise control
                // falls through to the error report.
                if (step == 2 &&
                        TranslateManager.getInstance().isOfflineFallbackEnabled() &&
                        !VoiceUtils.isVoiceInputAllowed()) {
                    if (OfflineVoiceManager.getInstance().isOfflineAvailable()) {
                        getVoiceHandler().onRecognizeFinish(true, error,
                                1);
                        return;
                    } else if (Global.networkType == 0) {
                        getVoiceHandler().onRecognizeFinish(true, error, 0);
                        return;
                    }
                }
                // A negative step takes precedence: step -3 with error 7 reports -3, while step 2
                // with error 7 reports 7.
                int errorCode = step < 0 ? step : error;
                getVoiceHandler().onRecognizeError(errorCode);
            }
        }
    }

    public void onSessionEnd() {
        // Marks the helper as having no text before any feedback, so the network-change call at
        // the end sees the updated helper.
        setVoiceActive(false);
        if (Global.accessibilityManager != null
                && Global.accessibilityManager.isEnabled()) {
            VibratorProvider.vibrate(Global.imeService, 300L);
        }
        // Voice mode 0 adds the double pulse, on top of the accessibility vibration.
        if (getVoiceHandler().getVoiceMode() == 0) {
            vibrateTwice();
        }
        if (!VoiceUtils.isOfflineRecognition()) {
            getVoiceHandler().setIsUsingOfflineVoice(false);
        }
        // Passes the helper's recognizing flag, read after the updates above.
        getVoiceHandler().onNetworkChange(isVoiceActive());
    }

    /**
     * Returns 0 for any result, including null.
     */
    public int handleNluResult(NluResult nlu) {
        return 0;
    }

    public StartParam getStartParam() {
        return startParam;
    }

    public int getPreviousState() {
        return previousState;
    }

    public byte getState() {
        return currentState;
    }

    public AbsVoiceHandler getVoiceHandler() {
        return voiceHandler;
    }

    public Handler getHandler() {
        return handler;
    }

    protected CharSequence getComposingText() {
        return areaHelper.getComposingText();
    }

    public void finishComposingText() {
        areaHelper.finishComposingText();
    }

    public void clearComposingText() {
        areaHelper.clearComposingText();
    }

    /**
     * Get extract text
     */
    public ExtractedText getExtractedText() {
        return areaHelper.getExtractedText();
    }

    /**
     * Reads the helper's recognizing flag, not the has-text flag that setVoiceActive writes.
     */
    protected boolean isVoiceActive() {
        return areaHelper.isRecognizing();
    }

    protected void setVoiceActive(boolean hasText) {
        areaHelper.setHasText(hasText);
    }

    public void setAreaHandler(BasicVoiceAreaHandlerHelper handler) {
        this.areaHelper = handler;
    }

    private void onVoiceStopped() {
        areaHelper.dismissFloatPopup();
    }

    /**
     * Every message, whatever its code, is handed to the area helper, so the handling for codes 0
     * to 6 lives there.
     */
    protected void dispatchMessage(Message msg) {
        areaHelper.handleMessage(msg);
    }
}
