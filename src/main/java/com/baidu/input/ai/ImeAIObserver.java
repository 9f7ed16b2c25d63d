/*
 * Reacts to the input method's lifecycle callbacks to tidy the AI-related UI. Most callbacks
 * dismiss the assistant, the handwriting panel and the share dialog and empty the input and
 * candidate containers through clearViews. Showing the window may start AI voice mode, while
 * hiding it stops voice mode and sets two global flags.
 */
package com.baidu.input.ai;

import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import com.baidu.aiboard.ImeService;
import com.baidu.AiPrefKeys;
import com.baidu.input.ai.presenter.SkyHandwritingManager;
import com.baidu.input.ai.utils.ViewContainerHelper;
import com.baidu.input.cocomodule.share.CommonShareDialog;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;

import java.util.concurrent.ExecutorService;

public class ImeAIObserver extends ImeAbstractObserver {

    ImeService imeService;

    public ImeAIObserver(ObservableImeService imeService) {
        super(imeService);
        // The service passed in must be an ImeService, because this cast fails otherwise and the
        // voice-mode calls need that type.
        this.imeService = (ImeService) imeService;
    }

    @Override
    protected ExecutorService getExecutor() {
        return null;
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        if (Global.getAssistantManager().isShowing()) {
            Global.getAssistantManager().dismiss();
        }
        // Voice mode starts only with record-audio permission and when the wake-up preference is
        // on; an unset preference counts as on.
        if (PermissionUtils.hasRecordAudioPermission()) {
            if (Boolean.valueOf(PreferenceManager.defaultPreference.getBoolean(AiPrefKeys.AI_WAKE_UP_VOICE_ENABLED, true))) {
                imeService.startAIVoiceMode(imeService.getAiWakeUpVoiceMode());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        clearViews(false);
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        clearViews(false);
    }

    @Override
    public void onUnbindInput() {
        super.onUnbindInput();
        clearViews(false);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        clearViews(false);
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        Global.setSkinApplyPending(true);
        Global.setAnimationEnabled(true);
        imeService.stopAIVoiceMode();
        clearViews(true);
    }

    private void clearViews(boolean windowHidden) {
        Global.getAssistantManager().dismiss();
        SkyHandwritingManager.getInstance().hide();
        CommonShareDialog.dismiss();
        ViewContainer.getViewContainer("KEY_INPUT").removeAllViews();
        // When the window is hidden the whole KEY_CAND container is emptied; in the other
        // callbacks the candidates are cleared through ViewContainerHelper instead.
        if (windowHidden) {
            ViewContainer.getViewContainer("KEY_CAND").removeAllViews();
        } else {
            ViewContainerHelper.clearCandidates();
        }
    }
}
