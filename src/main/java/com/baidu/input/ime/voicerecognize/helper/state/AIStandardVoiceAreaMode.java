package com.baidu.input.ime.voicerecognize.helper.state;

import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.voicecard.AIEmotionAssociation;
import com.baidu.input.voice.presenter.nlu.NluResult;

/**
 * Plain dictation: partial text is composed in the editor and the final text committed. The NLU
 * result of an utterance may bring up emotion association cards, which the next utterance, a
 * reset or stopping the mode removes.
 */
public class AIStandardVoiceAreaMode extends AIBaseVoiceAreaMode {
    private AIEmotionAssociation.AssociationResult association;

    public AIStandardVoiceAreaMode(AIVoiceInputView view, AIVoiceAreaHandlerHelper helper) {
        super(view, helper);
    }

    @Override
    public void beginProcess() {
        super.beginProcess();
        resetViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        resetViews();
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

    @Override
    public int onNluReceived(NluResult result) {
        resetViews();
        association = AIEmotionAssociation.creatAIEmotionAssociation(result, view);
        return super.onNluReceived(result);
    }

    public void resetViews() {
        if (association != null) {
            association.unsubscribe();
            association = null;
        }
    }
}
