/*
 * Chooses and holds the voice bar that may replace the plain candidates view for one AbsCandState.
 * VoiceEntryWLManager scene flags give the desired mode. switchVoiceMode moves voiceMode to that
 * mode, createVoiceBar builds or reuses the matching bar, and showCandView installs the resulting
 * view in the service. When the owner does not support voice, isVoiceShown and refreshVoiceState
 * leave the mode unchanged.
 */
package com.baidu.input.ime.searchservice.frame;

import android.view.View;

import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.voicecand.AbsVoiceBar;
import com.baidu.input.ime.voicerecognize.voicecand.MeetingVoiceFragment;
import com.baidu.input.ime.voicerecognize.voicecand.TinyVoiceEntryBar;
import com.baidu.input.ime.voicerecognize.voicecand.VoiceBarFragment;
import com.baidu.input.pub.Global;

/**
 * 候选区中语音入口的显示状态
 */
class InnerCandState implements IInnerCandState {

    private final AbsCandState candState;
    private AbsVoiceBar voiceBar;
    private byte voiceMode = 0;

    InnerCandState(AbsCandState candState) {
        this.candState = candState;
    }

    void activate() {
        // isVoiceShown switches the mode as a side effect. When that changed nothing, or voice is
        // unsupported, the bar for the current mode is rebuilt here and the view installed again.
        if (!isVoiceShown()) {
            createVoiceBar();
            showCandView();
        }
    }

    private void showCandView() {
        if (getCandView() != null && getCandView().getParent() != null) {
            candState.removeViewFromParent(getCandView());
        }
        candState.service.setCandidatesView(getCandView());
        // Only a false flag is passed on, so states that show their candidates view never call
        // setCandidatesViewShown here.
        if (!candState.isCandViewShown()) {
            candState.service.setCandidatesViewShown(candState.isCandViewShown());
        }
    }

    void onRelease() {
        // After release the mode is 0 and no bar exists, so the next switch to a voice mode builds
        // a new bar.
        voiceMode = 0;
        if (voiceBar != null) {
            voiceBar.release();
            voiceBar = null;
        }
    }

    /**
     * A voice bar stands in the candidate area.
     */
    boolean isVoiceActive() {
        return voiceMode != 0 && voiceBar != null;
    }

    void pauseVoice() {
        if (voiceBar != null) {
            voiceBar.releaseHandler();
        }
    }

    void closeVoice() {
        switchVoiceMode((byte) 0);
    }

    void notifyVoiceState(boolean show) {
        // AbsCandState.onNightModeChanged passes the night-mode flag here; nothing happens without
        // an active voice bar.
        if (!isVoiceSupported() || voiceBar == null || voiceMode == 0) {
            return;
        }
        voiceBar.setNightShadowVisible(show);
    }

    @Override
    public boolean isVoiceShown() {
        // Example: with voice supported, voiceMode 0 and scene two available, the first call
        // switches to mode 2 and returns true, and a second call returns false.
        return isVoiceSupported()
               && switchVoiceMode(getVoiceMode());
    }

    @Override
    public void refreshVoiceState() {
        byte newMode;
        if (!isVoiceSupported()) {
            return;
        }
        // When the keymap disallows voice entry, the mode is forced to 0 whatever the scene flags
        // say.
        if (!Global.imeService.keymapState.isVoiceEntryAllowed()) {
            newMode = 0;
        } else {
            newMode = getVoiceMode();
        }
        switchVoiceMode(newMode);
    }

    /**
     * 切换语音入口模式，模式变化时返回 true
     */
    private boolean switchVoiceMode(byte newMode) {
        boolean isCreatedNew = false;
        switch (newMode) {
        case 0:
            if (voiceMode == 0 && voiceBar == null) {
                break;
            }
            // Leaving a voice mode: createVoiceBar with mode 0 removes the bar's container, and
            // showCandView installs the owner's candidates view.
            voiceMode = 0;
            createVoiceBar();
            showCandView();
            isCreatedNew = true;
            break;
        case 1:
            // This count is added on every call in mode 1, even when the mode has not changed.
            StatisticsManager2.getInstance().addCount(50123, Global.getCurrentPackageName());
            if (voiceMode != 1) {
                voiceMode = 1;
                createVoiceBar();
                isCreatedNew = true;
            }

            showCandView();
            String hintText = VoiceEntryWLManager.getInstance().getFirstSceneText();
            ((VoiceBarFragment) voiceBar).setHintText(hintText);
            break;
        case 2:
            ActionLogger.getInstance().log(544);
            if (voiceMode != 2) {
                voiceMode = 2;
                createVoiceBar();
                isCreatedNew = true;
            }

            showCandView();
            ((TinyVoiceEntryBar) voiceBar).setHintText(VoiceEntryWLManager.getInstance().getSecondSceneText());
            break;
        case 3:
            if (voiceMode != 3) {
                voiceMode = 3;
                createVoiceBar();
                isCreatedNew = true;
            }

            showCandView();
            ((MeetingVoiceFragment) voiceBar).applySceneList(VoiceEntryWLManager.getInstance().getFourthSceneList());
            break;
        default:
                break;
        }
        // Case 0 also returns true when the mode was already 0 but a bar remained, as happens
        // after resetVoiceMode.
        return isCreatedNew;
    }

    private void createVoiceBar() {
        // An existing bar is reused only if it already has the class for the new mode; in every
        // voice mode the bar is attached to the owner's candidates view.
        if (voiceMode == 3) {
            if (voiceBar == null
                || !(voiceBar instanceof MeetingVoiceFragment)) {
                voiceBar = new MeetingVoiceFragment();
            }
            voiceBar.attach(candState.service, candState.getCandidatesView());

            TranslateManager manager = TranslateManager.getInstance();
            // In voice whitelist mode, the bar is hidden while translating or when translation is
            // unavailable; modes 1 and 3 share this check.
            if (VoiceUtils.isVoiceWhitelistMode() &&
                    (manager.isTranslateMode() || !manager.isAvailable())) {
                voiceBar.setBarVisibility(View.GONE);
            }

        } else if (voiceMode == 1) {
            if (voiceBar == null
                || !(voiceBar instanceof VoiceBarFragment)) {
                voiceBar = new VoiceBarFragment();
            }

            voiceBar.attach(candState.service, candState.getCandidatesView());

            TranslateManager manager = TranslateManager.getInstance();
            if (VoiceUtils.isVoiceWhitelistMode() &&
                    (manager.isTranslateMode() || !manager.isAvailable())) {
                voiceBar.setBarVisibility(View.GONE);
            }

        } else if (voiceMode == 2) {
            if (voiceBar == null
                || !(voiceBar instanceof TinyVoiceEntryBar)) {
                voiceBar = new TinyVoiceEntryBar();
            }

            voiceBar.attach(candState.service, candState.getCandidatesView());
        } else {
            if (voiceBar != null) {
                voiceBar.removeContainer();
            }
        }
    }

    /**
     * 3：会议语音条，2：小语音入口，1：语音条，0：普通候选区
     */
    public byte getVoiceMode() {
        // The checks run in priority order, so scene four wins over scene two, and scene two over
        // scene one.
        if (VoiceEntryWLManager.getInstance().isSceneFourEnabled()) {
            return 3;
        }

        if (VoiceEntryWLManager.getInstance().isSceneTwoAvailable()) {
            return 2;
        }

        if (VoiceEntryWLManager.getInstance().isSceneOneEnabled()) {
            return 1;
        }

        return 0;
    }

    public View getCandView() {
        if (voiceMode == 3 ||
            voiceMode == 1 ||
            voiceMode == 2) {
            return voiceBar.getContainer();
        } else if (voiceMode == 0) {
            return candState.getCandidatesView();
        }
        return null;
    }

    private boolean isVoiceSupported() {
        return candState.isVoiceSupported();
    }

    public void resetVoiceMode() {
        // Unlike onRelease, this keeps the bar and makes it visible again, so a later switch
        // reuses it if its class matches.
        voiceMode = 0;
        if (voiceBar != null) {
            voiceBar.setBarVisibility(View.VISIBLE);
            voiceBar.releaseHandler();
        }
    }
}
