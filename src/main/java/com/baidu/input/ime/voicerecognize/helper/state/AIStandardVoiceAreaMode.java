package com.baidu.input.ime.voicerecognize.helper.state;

import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;

/**
 * Plain dictation: partial text is composed in the editor and the final text committed.
 */
public class AIStandardVoiceAreaMode extends AIBaseVoiceAreaMode {

    public AIStandardVoiceAreaMode(AIVoiceInputView view, AIVoiceAreaHandlerHelper helper) {
        super(view, helper);
    }

    @Override
    public void onComposingText(String text) {
        super.onComposingText(text);
        helper.updateComposingDirect(text);
    }

    @Override
    public void onComposingTextAndExecute(String text) {
        super.onComposingTextAndExecute(text);
        helper.commitTextDirect(text);
    }
}
