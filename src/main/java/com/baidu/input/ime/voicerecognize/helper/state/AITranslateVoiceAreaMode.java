package com.baidu.input.ime.voicerecognize.helper.state;

import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;

/**
 * Dictation in a translation mode: the text takes the standard way, which routes it through
 * TranslateManager, and each utterance is a translation turn.
 */
public class AITranslateVoiceAreaMode extends AIStandardVoiceAreaMode {

    public AITranslateVoiceAreaMode(AIVoiceInputView view, AIVoiceAreaHandlerHelper helper) {
        super(view, helper);
    }

    @Override
    public void onStart() {
        super.onStart();
        TranslateManager.getInstance().prepare();
    }

    @Override
    public void beginProcess() {
        super.beginProcess();
        TranslateManager.getInstance().onVoiceStart();
    }

    @Override
    public void endProcess() {
        super.endProcess();
        TranslateManager.getInstance().onVoiceEnd();
    }

    @Override
    public void onStop() {
        super.onStop();
        TranslateManager.getInstance().finish();
    }
}
