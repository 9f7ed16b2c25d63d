/*
 * Base voice-input handler that turns gestures from a VoiceCtrlGestureDetector and recognition
 * callbacks into a packed state value and abstract UI updates for subclasses. The constructor
 * cross-links the logic controller, the area helper and this handler, and makes itself the
 * detector's listener. Touches go through onTouch to the detector, whose callbacks start, stop or
 * cancel voice in the logic controller. The recognition callbacks move voiceState among states 0
 * to 6; entering 0, 5 or 6 clears the active flag, and 1 to 4 count as active.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.graphics.Rect;

import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.helper.BasicVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.voice.presenter.voiceparam.StartParam;

public abstract class AbsVoiceHandler implements VoiceCtrlGestureDetector.GestureListener {

    protected BasicVoiceLogicController logicController;
    protected BasicVoiceAreaHandlerHelper areaHelper;
    protected VoiceCtrlGestureDetector gestureDetector;
    /**
     * Set by every stop or cancel path, and while it is true onTouch drops all touches;
     * resetState, or a finish or error with no text in the area, clears it.
     */
    protected boolean cancelled = false;
    /**
     * The low 32 bits hold the state; the high 32 bits hold the argument, which is the error code
     * in the finish and error paths and 0 elsewhere.
     */
    protected long voiceState;

    protected boolean isUsingOfflineVoice = false;

    public AbsVoiceHandler(BasicVoiceLogicController logicController,BasicVoiceAreaHandlerHelper helper) {
        this.logicController = logicController;
        this.logicController.setVoiceHandler(this);
        this.logicController.setAreaHandler(helper);
        areaHelper = helper;
        this.areaHelper.setVoiceHandler(this);
        this.areaHelper.setLogicController(logicController);
        gestureDetector = new VoiceCtrlGestureDetector();
        gestureDetector.setListener(this);
    }

    /**
     * Each configuration starts in state 5 with cancel cleared and the detector reset to the new
     * voiceArea; no other Configuration field is read here.
     */
    public void applyConfiguration(Configuration configuration) {
        gestureDetector.setArea(configuration.voiceArea);
        cancelled = false;
        setState(5, 0);
        resetGestureDetector();
    }

    protected void resetGestureDetector() {
        gestureDetector.reset(false);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 是否使用离线识别语音
     */
    public void setIsUsingOfflineVoice(boolean usingOfflineVoice) {
        isUsingOfflineVoice = usingOfflineVoice;
        ImePref.usingOfflineVoice = usingOfflineVoice;

        // The flag is stored in three places: this field, ImePref's static flag, and the default
        // preference under key 283.
        PreferenceManager.defaultPreference.putBoolean(283, usingOfflineVoice).apply();
    }

    /**
     * 查询是否使用离线语音
     */
    public boolean isUsingOfflineVoice() {
        return isUsingOfflineVoice;
    }

    public boolean onTouchEvent(int event, int position, int x2, int y2) {
        return false;
    }

    /**
     * Nothing reaches the detector after a cancel until something clears cancelled.
     */
    public void onTouch(int event, int x, int y) {
        if (!cancelled) {
            gestureDetector.onTouch(event, x, y);
        }
    }

    @Override
    public void onTouchDown() {
        setVoiceActive(true);
        // Voice starts only when the detector state is nonzero; at 0 the handler is marked active
        // but nothing starts.
        if (gestureDetector.getState() != 0) {
            onUpdatePreparing();
            logicController.startVoice();
        }
    }

    @Override
    public void onSwitchDisabled() {
        setVoiceActive(false);
        resetState();
    }

    @Override
    public void onLongPressStart() {
        logicController.onTouchDown();
    }

    @Override
    public void onLongPressCancel() {
        // The flag passed to stopRecording is true only when the area helper is not recognizing;
        // in states 0 and 6 the recognizing UI is not shown again.
        logicController.stopRecording(!areaHelper.isRecognizing());
        cancelled = true;
        int state = getState();
        if (state != 0 && state != 6) {
            onUpdateRecognizing(false);
        }
    }

    @Override
    public void onShortPress() {
        setVoiceActive(true);
        // Marks the session active and sets the controller state to 0 without starting voice here.
        logicController.setState((byte) 0);

    }

    @Override
    public void onPendingTap() {
        // Acts only outside states 0 and 6, the same way as a long-press cancel.
        if (getState() != 0 && getState() != 6) {
            logicController.stopRecording(!areaHelper.isRecognizing());
            cancelled = true;
            onUpdateRecognizing(false);
        }
    }

    /**
     * Value 1 always stops and cancels, value 0 does so only outside states 0 and 6, and any other
     * value does nothing; unlike the gesture cancels, stopRecording always gets true here.
     */
    public void onSwitchChanged(int state) {
        if (state == 1) {
            logicController.stopRecording(true);
            cancelled = true;
            int s = getState();
            if (s != 0 && s != 6) {
                onUpdateRecognizing(areaHelper.isRecognizing());
            }
        } else if (state == 0 && getState() != 0 && getState() != 6) {
            logicController.stopRecording(true);
            cancelled = true;
            onUpdateRecognizing(areaHelper.isRecognizing());
        }
    }

    @Override
    public void onGestureEnd() {
        resetState();
        logicController.cancelVoice(true);
    }

    @Override
    public void onSlideUp() {
        onUpdateCanceling();
    }

    public void resetState() {
        setState(5, 0);
        cancelled = false;
        // resetState always resets the detector with false, while the finish and error paths with
        // no text use true.
        gestureDetector.reset(false);
        onUpdateInitial(areaHelper.isRecognizing());
    }

    public void resetToIdle() {
        resetState();
    }

    public byte getVoiceMode() {
        return gestureDetector.getState();
    }

    /**
     * The network flag is not read; any change returns the handler to state 5.
     */
    public void onNetworkChange(boolean isNetWorkUp){
        setState(5, 0);
        onUpdateIdle();
    }

    public void onVolumeChanged(float vol) {
        int state = getState();
        // Ignored in states 0, 5 and 6 and after a cancel. The first volume in any other state
        // switches to 3 and fires onUpdateListening once; after onReady (state 2), later calls
        // only report the level, and a vol of 7.9 becomes 7.
        if (state != 0 && state != 6 && state != 5 && !isCancelled()) {
            if (state != 3) {
                setState(3, 0);
                onUpdateListening();
                onUpdateIdle();
            }
            onUpdateVolume((int) vol);
        }
    }

    public void onReady() {
        setState(2, 0);
        onUpdateIdle();
    }

    public void onRecognizeStart() {
        // A start is ignored once an error has set state 0.
        if (getState() != 0) {
            setState(4, 0);
            onUpdateIdle();
        }
    }

    public void onPartialResult(String result) {
        setState(1, 0);
        onUpdateIdle();
    }

    public void onRecognizeFinish(boolean isLastResult, int resultType, int errcode) {
        // Packs state 6 with the error code: errcode 3001 gives getState 6 and getErrorCode 3001.
        setState(6, errcode);

        NetworkStateUtils.refreshNetworkState(Global.getAppContext());

        String tipText = null;
        // A tip is looked up only for the last result, by mapping resultType and bounds-checking
        // the index against StrGroup.pendingList; otherwise tipText stays null.
        if (isLastResult) {
            int tipId = mapErrorCode(resultType);
            if (StrGroup.pendingList != null && tipId >= 0 && tipId < StrGroup.pendingList.length) {
                tipText = StrGroup.pendingList[tipId];
            }
        }
        // With no text in the area, the state stays 6 and the tips are shown; with text,
        // resetState moves the state to 5.
        if (!areaHelper.hasText()) {
            cancelled = false;
            gestureDetector.reset(true); // 真正的idle
            showErrorTips(tipText, getErrorTips(errcode));
        } else {
            resetState();
        }
        onUpdateIdle();
    }

    public void onRecognizeError(int errcode) {
        if (Global.errHandlerA != null) {
            Global.errHandlerA.addRecord(errcode);
        }
        // Records the error and then packs it with state 0; negative codes survive, so -3005 reads
        // back as -3005 because the unsigned upper half is cast back to int.
        setState(0, errcode);
        String tipText = "";
        int tipId = mapErrorCode(errcode);
        if (StrGroup.pendingList != null && tipId >= 0 && tipId < StrGroup.pendingList.length) {
            tipText = StrGroup.pendingList[tipId];
        }
        // Code 6001 always takes the error branch even when the area has text; any other code with
        // text resets quietly.
        if (areaHelper.hasText() && errcode != 6001) {
            resetToIdle();
        } else {
            cancelled = false;
            gestureDetector.reset(true); // 真正的idle
            onUpdateError(errcode, tipText);
        }
        onUpdateIdle();
    }


    /**
     * Index 9 survives only for the groups guarded by VoiceUtils.isVoiceInputAllowed, and only
     * when that check passes; every other listed code has a fixed index, and unlisted codes get 4.
     * For example, 2100 while input is not allowed gives 13 if translation is off and offline
     * voice is available, else 2; 1000002 gives 11 on a custom ROM and 12 otherwise.
     */
    public int mapErrorCode(int errcode) {
        int tipId = 9;
        switch (errcode) {
            case -3005:
            case 3102:
                tipId = 6;
                break;

            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                if (!VoiceUtils.isVoiceInputAllowed()) {
                    tipId = 0;
                }
                break;

            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
                if (!VoiceUtils.isVoiceInputAllowed()) {
                    tipId = 1;
                }
                break;

            case 2100:
                if (!VoiceUtils.isVoiceInputAllowed()) {
                    tipId = !TranslateManager.getInstance().isTranslateEnabled()
                            && OfflineVoiceManager.getInstance().isOfflineVoiceAvailable() ? 13 : 2;
                }
                break;

            case 3001:
            case 3002:
            case 3003:
            case 3006:
            case 3007:
            case 3008:
            case 3009:
            case 3010:
                tipId = 3;
                break;

            case 3100:
                tipId = 4;
                break;

            case 3101:
                tipId = 5;
                break;

            case 4001:
            case 4002:
                tipId = 4;
                break;

            case 4003:
                tipId = 6;
                break;

            case 4004:
                tipId = 4;
                break;

            case 5001:
            case 5002:
            case 5003:
                tipId = 4;
                break;

            case 5004:
                tipId = 2;
                break;

            case 5005:
                tipId = 4;
                break;

            case 6001:
                tipId = 10;
                break;

            case 7001:
                tipId = 6;
                break;

            case 8001:
                tipId = 4;
                break;

            case 9001:
                tipId = 7;
                break;

            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10005:
            case 10006:
            case 10007:
            case 10008:
            case 10009:
            case 10010:
            case 10011:
                tipId = 4;
                break;

            case 10012:
                tipId = 8;
                break;

            case 1000001:
                if (!VoiceUtils.isVoiceInputAllowed()) {
                    tipId = 2;
                }
                break;

            case 1000002:
                tipId = RomUtil.isCustomRom() ? 11 : 12;
                break;

            case 1000003:
                tipId = 4;
                break;

            case 1000004:
                tipId = 4;
                break;
            default:
                tipId = 4;
                break;
        }
        return tipId;
    }

    /**
     * Indexes 0, 1 and 2 pick a resource string; the result is split on the full-width comma into
     * the extra parts passed to showErrorTips.
     */
    protected String[] getErrorTips(int tipId) {
        String errorTips;
        switch (tipId) {
            case 0:
                errorTips = Global.imeService.getString(R.string.download_offline_voice);
                break;
            case 1:
                errorTips = Global.imeService.getString(R.string.switch_to_offline_voice);
                break;
            case 2:
                errorTips = Global.imeService.getString(R.string.switch_to_offline_voice2);
                break;
            default:
                errorTips = "";
        }
        return errorTips.split("，");
    }

    public int getState() {
        return (int) (voiceState & 0x00000000ffffffffL);
    }

    public int getErrorCode() {
        // getErrorCode and getStateArg both return the upper 32 bits as an int, so they always
        // agree.
        return (int) (voiceState >>> 32);
    }

    public boolean isActiveState() {
        int state = getState();
        // States 1 to 4 are active; 0, 5 and 6 are not.
        return state == 1
                || state == 2
                || state == 3
                || state == 4;
    }

    public int getStateArg() {
        return (int)((voiceState & 0xffffffff00000000L) >> 32);
    }

    public void setState(int state, int arg) {
        // Assigning first drops the previous argument; setState(6, 3001) yields (3001 << 32) | 6.
        voiceState = (long)state;
        voiceState |= (long)arg << 32;
        // Entering 0, 5 or 6 always clears the active flag through the subclass.
        if (state == 5 || state == 6 || state == 0) {
            setVoiceActive(false);
        }
    }

    protected abstract void setVoiceActive(boolean active);

    public abstract void onUpdateError(int errcode, String tip);

    public void onUpdateFinished() {
    }

    public abstract void onUpdatePreparing();

    public abstract void onUpdateListening();

    /**
     * 读音取消识别
     */
    protected abstract void onUpdateCanceling();

    public abstract void onUpdateIdle();

    public abstract void showErrorTips(String err, String... opts);

    public abstract void onUpdateInitial(boolean cancelled);

    public abstract void onUpdateRecognizing(boolean cancelled);

    public abstract void onUpdateVolume(int vol);

    public void onDestroyVoice() {
        logicController.prepareVoice();
    }

    /**
     * Pause runs before detach, so the state is reset and input cancelled before voice is
     * finished.
     */
    public void onRelease() {
        onPresenterPause();
        onPresenterDetach();
    }

    public void onPresenterDetach() {
        VoicePanelEntranceManager.clearEntrance();
        resetGestureDetector();
        logicController.finishVoice();
    }

    public void onPresenterPause() {
        resetState();
        logicController.cancelVoiceInput();
    }

    public StartParam getStartParam() {
        return areaHelper.getStartParam();
    }

    public BasicVoiceAreaHandlerHelper getAreaHelper() {
        return areaHelper;
    }

    public BasicVoiceLogicController getLogicController() {
        return logicController;
    }
    public interface VoiceRecognizeActiveListener {
        void onActiveChanged(boolean active);
    }

    /**
     * A plain holder; applyConfiguration reads only voiceArea.
     */
    public static class Configuration {
        public int type;
        public Rect bounds;
        public Rect outerBounds;
        public Rect voiceArea;
        public Rect touchArea;
        public int width;
        public int height;
        public int padding;
        public Rect innerBounds;
        public byte flags;
        public byte animRes;
        public int animMode;
        public Rect animRect;
        public Rect areaRect;
        public Rect recognizeRect;
        public Rect cancelRect;
        public Rect hintRect;
        public Rect anchorRect;
        public Rect contentRect;
        public Rect tinyAreaRect;
        public Rect standardAreaRect;
        public Rect activeAreaRect;
        public byte voiceMode;
        public int foregroundColor;
        public int pressedColor;
        public int backgroundColor;
        public int highlightColor;
        public int currentLayout;
        public int defaultLayout;
    }
}
