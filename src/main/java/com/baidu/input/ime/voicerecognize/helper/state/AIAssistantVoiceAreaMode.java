/*
 * Assistant voice mode that resets the voice handler's state on start and ends the view's process
 * as soon as the final text arrives.
 */
package com.baidu.input.ime.voicerecognize.helper.state;

import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.ui.AIVoiceAreaHandler;

public class AIAssistantVoiceAreaMode extends AIBaseVoiceAreaMode {

    public AIAssistantVoiceAreaMode(AIVoiceInputView view, AIVoiceAreaHandlerHelper helper) {
        super(view, helper);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception, including a ClassCastException when the handler is another type, is
        // ignored so start still completes.
        try {
            ((AIVoiceAreaHandler) helper.getVoiceHandler()).resetState();
        } catch (Exception e) {
        }
    }

    @Override
    public void onComposingTextAndExecute(String text) {
        super.onComposingTextAndExecute(text);
        finishProcess(); // 识别结束
    }
}
