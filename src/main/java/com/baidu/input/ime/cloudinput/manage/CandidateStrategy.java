/*
 * Decides whether the current composing text needs a new normal-type cloud request, and pushes a
 * received result into the candidate area. shouldSkip compares the composing text with a static
 * lastText that all instances share. When the text repeats and a result is in hand, it reuses that
 * result through notifyResult unless the result's word is in filterWords. notifyResult writes the
 * result into Global.coreString and posts a candidate refresh to the main looper. handleState
 * turns cloud states into calls on the cloud bar manager.
 */
package com.baidu.input.ime.cloudinput.manage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

public class CandidateStrategy extends AbsCloudStrategy {

    /**
     * Overwritten by the constructor's mode argument and returned by getMode.
     */
    private int displayMode = 1;
    private InputEventHandler inputHandler;
    /**
     * Static, so the repeat check spans every instance; it is only written when the text differs
     * from it.
     */
    private static String lastText;
    /**
     * Static and replaced by each construction, so the filter given to the newest instance applies
     * everywhere, including CloudDataParser.isFiltered.
     */
    public static String[] filterWords;
    private Handler handler;

    public CandidateStrategy(int strategyId, InputEventHandler inputHandler, String[] filter,
            ICloudCallback<CloudOutputService> callback, int mode) {
        super(callback, CloudSetting.NET_TYPE_NORMAL, strategyId);
        displayMode = mode;
        this.inputHandler = inputHandler;
        filterWords = filter;
    }

    @Override
    public String buildText(InputBarState inputBarState) {
        // Gives no request text for this strategy.
        return null;
    }

    @Override
    public void notifyResult() {
        CloudOutputService result = CloudDataManager.getInstance().getResult();
        if (result != null && Global.coreString != null) {
            Global.coreString.value = result.word;
            Global.coreString.index = -18;
            // 统计事件 cmd=1848 logType=1
            SysInfo.addCount((byte) 1, (short) 1848);
        }
        // Continues only when candMode is neither 2 nor 1 with feature flag 5 set; for example,
        // candMode 1 with flag 5 false still refreshes.
        if (inputHandler.inputStat.candMode != 2
                && (inputHandler.inputStat.candMode != 1 || !Global.featureFlags[5])) {
            if (CloudRequester.getCloudState() == 2) {
                inputHandler.updateBarView();
            }
            if (inputHandler.inputStat.candMode == 1) {
                // Keeps the low 24 bits of the clock, so the timestamp ranges from 0 to 16777215.
                int random = (int) (System.currentTimeMillis() & 0x00FFFFFF);
                Global.imeService.session.cloudTimestamp = random;
            }
            Message message = Message.obtain();
            // Created once per instance on the main looper, so the refresh runs on the UI thread
            // whichever thread calls notifyResult.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // The result is read again when the message is handled, not when it is
                        // posted, so it reflects any change in between.
                        if (Global.featureFlags[9] && CloudDataManager.getInstance().getResult() == null) {
                            YanLxManager.getInstance().reset();
                        }
                        inputHandler.refreshCandidates();
                    }
                };
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean shouldSkip() {
        boolean skip = false;

        // Primary mode 16 always skips the request.
        if (inputHandler.inputStat.primaryMode == 16) {
            skip = true;
        } else if (inputHandler.composingText == null) {
            // 输入法文本为空，不请求云输入
            skip = true;
        } else if ((inputHandler.currentKey != null && (inputHandler.currentKey.keyFlags & 0x00FF0000) == 0x00070000)
                || (inputHandler.currentKey != null && (inputHandler.currentKey.keyFlags & 0x00FF0000) == 0x00070000)) {
            // A current key whose flag bits 16–23 equal 7 (for example keyFlags 0x00071234) never
            // skips, and lastText is left unchanged.
            skip = false;
        } else if (lastText != null && lastText.length() == inputHandler.composingText.length()
                && inputHandler.composingText.equals(lastText)) {
            // 本次字符串和上一个一样则不再过程和请求
            if (CloudRequester.getCloudState() == 2
                    && Global.coreString != null) {
                // Same text as last time with a result in hand: re-announce the stored result
                // rather than request again.
                if (!TextUtils.isEmpty(Global.coreString.value)) {
                    if (ImePref.cloudFilterEnabled && filterWords != null) {
                        CloudOutputService cloudOutputService = CloudDataManager
                                .getInstance().getResult();
                        if (cloudOutputService != null
                                && cloudOutputService.type == 2) {
                            // A type-2 result whose word matches any filter word ends the request
                            // and skips without announcing.
                            for (int i = 0; i < filterWords.length; i++) {
                                if (cloudOutputService.word.equals(filterWords[i])) {
                                    skip = true;
                                    inputHandler.imeService.cloudRequester.finishRequest(true);
                                    return skip;
                                }
                            }
                        }
                    }
                    notifyResult();
                }

                // State 2 skips even when the core string is empty and nothing was announced.
                skip = true;
            } else if (CloudRequester.getCloudState() == 1) {
                skip = true;
            } else if (CloudRequester.getCloudState() == -1) {
                // States 1 and -1 skip; any other state, or state 2 with a null coreString,
                // returns false and requests the same text again.
                skip = true;
            }
        } else {
            // Records the text only on a real change, or when there is no previous text.
            lastText = inputHandler.composingText;
        }
        return skip;
    }

    @Override
    public int getDelayTime() {
        // Reads the delay from the request data last stored in CloudDataManager.
        return CloudDataManager.getInstance().getCloudDelay();
    }

    @Override
    public Object[] getResults() {
        return getResultArray();
    }

    /**
     * Wraps the single current result in a one-element array, or returns null when there is none.
     */
    public CloudOutputService[] getResultArray() {
        return CloudDataManager.getInstance().getResult() == null ? null :
                new CloudOutputService[] {CloudDataManager.getInstance().getResult()};
    }

    @Override
    public void handleState(byte state) {
        // Returns silently when there is no input handler or bar manager to drive.
        if (inputHandler == null) {
            return;
        }
        if (inputHandler.cloudBarManager == null) {
            return;
        }
        // State -1 only hides waiting; states 0 and unknown hide both views; 1 shows waiting; 2
        // shows the current result with cloud state 0.
        switch (state) {
            case -1:
                inputHandler.cloudBarManager.cancelWaiting();
                break;
            case 0:
                inputHandler.cloudBarManager.cancelWaiting();
                inputHandler.cloudBarManager.cancelBar();
                break;
            case 1:
                inputHandler.cloudBarManager.switchToWaiting();
                break;
            case 2:
                inputHandler.cloudBarManager.cancelWaiting();
                inputHandler.cloudBarManager.showResult(CloudDataManager.getInstance().getResult(), 0);
                break;
            default:
                inputHandler.cloudBarManager.cancelWaiting();
                inputHandler.cloudBarManager.cancelBar();
                break;
        }
    }

    @Override
    public void prepareRequest() {

    }

    @Override
    public int getMode() {
        return displayMode;
    }

    @Override
    public void onInput(String s) {

    }
}
