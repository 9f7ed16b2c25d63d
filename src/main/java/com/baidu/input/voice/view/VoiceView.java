/*
 * Callbacks a voice input view receives: ready; begin and end, each with an sn string; and PCM
 * chunks given as an array with offset and length. It also receives volume and intermediate
 * results. The final call delivers text, NLU data, result type, a pcm string, an error and an
 * insert position, and exit completes the set.
 */
package com.baidu.input.voice.view;

import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;

public interface VoiceView {
    void setIsUsingOfflineVoice(boolean useOfflineEngine);

    void onReady();

    void onBegin(String sn);

    void onPcmData(byte[] data, int start, int length);

    void onVolume(int volumePercent, int volume);

    void onEnd(String sn);

    void onResult(String sn, String text, int type);

    void onFinish(String text,NluResult result,String resultType,String pcm,VoiceError voiceError,int insertPosition);

    void onExit();
}
