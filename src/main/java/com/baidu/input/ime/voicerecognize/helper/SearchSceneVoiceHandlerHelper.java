/*
 * Handles voice input for a search scene. Partial text is shown through the SceneVoiceAreaHandler,
 * and the final result is finished there, logged and passed to a FinishComposingAction built from
 * the trigger and the editor package. Each editing method casts getVoiceHandler(), so it must
 * return a SceneVoiceAreaHandler.
 */
package com.baidu.input.ime.voicerecognize.helper;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;

import com.baidu.StatisticsManager2;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.voicerecognize.ui.SceneVoiceAreaHandler;
import com.baidu.input.ime.voicerecognize.voicecand.VoiceSceneWhiteListBean;
import com.baidu.input.pub.Global;

public class SearchSceneVoiceHandlerHelper extends BasicVoiceAreaHandlerHelper {
    private final VoiceSceneWhiteListBean.FinishComposingAction finishAction;
    private boolean started = false;

    public SearchSceneVoiceHandlerHelper(int trigger, String editorPackage) {
        finishAction = VoiceSceneWhiteListBean.FinishComposingAction.create(1, trigger, editorPackage);
    }

    @Override
    public void startRecognition() {
        if (!started) {
            started = true;
        }
        super.startRecognition();
    }

    @Override
    public void finishComposingText() {
        ((SceneVoiceAreaHandler) getVoiceHandler()).setComposingText(null);
    }

    @Override
    public void clearComposingText() {
        ((SceneVoiceAreaHandler) getVoiceHandler()).setComposingText(null);
    }

    @Override
    public void showComposingText(CharSequence text) {
        // Only non-empty partial text marks that text was shown; finishing and clearing pass null
        // to the handler.
        if (!TextUtils.isEmpty(text)) {
            setHasText(true);
        }
        ((SceneVoiceAreaHandler) getVoiceHandler()).setComposingText(text);
    }

    @Override
    public ExtractedText getExtractedText() {
        return null;
    }

    @Override
    public void commitResult(CharSequence s) {
        ((SceneVoiceAreaHandler) getVoiceHandler()).finishComposingText();
        if (finishAction != null) {
            // Joins cuid, scene editor id, a literal 1 and scene type with underscores.
            // Underscores inside the cuid become hyphens so the fields stay separable: cuid a_b
            // gives a-b_<id>_1_<type>. A null cuid leaves the first field empty.
            final String extra = (Global.getCuid() == null ? "" : Global.getCuid().replace('_', '-'))
                    + '_'
                    + VoiceEntryWLManager.getInstance().getSceneEditorId(1)
                    + "_" + '1'
                    + '_'
                    + VoiceEntryWLManager.getInstance().getSceneType(1);
            StatisticsManager2.getInstance().logEvent(50130, extra);
            finishAction.performAction(s);
        }
    }

    @Override
    public boolean hasText() {
        return false;
    }

}
