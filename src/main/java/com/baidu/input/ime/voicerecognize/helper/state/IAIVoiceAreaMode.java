package com.baidu.input.ime.voicerecognize.helper.state;

import com.baidu.input.voice.presenter.nlu.NluResult;

/**
 * A mode of the AI voice panel: what happens to the recognised text and the NLU result between
 * onStart and onStop.
 */
public interface IAIVoiceAreaMode {
    void onStart();

    void onStop();

    boolean isStopped();

    void beginProcess();

    void endProcess();

    void onComposingText(String text);

    void onComposingTextAndExecute(String text);

    int onNluReceived(NluResult result);
}
