/*
 * Implements every VoiceView callback with an empty body, so a custom view can extend it and
 * override only the callbacks it needs.
 */
package com.baidu.input.voice.view;

import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;

/**
 * Desc 在你的自定义View中可以继承这个实现进行部分方法的重写，这样做的目的主要是为了简化重写
 *
 */
public class VoiceViewImp implements VoiceView {
    @Override
    public void setIsUsingOfflineVoice(boolean useOfflineEngine) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onBegin(String sn) {

    }

    @Override
    public void onPcmData(byte[] data, int start, int length) {

    }

    @Override
    public void onVolume(int volumePercent, int volume) {

    }

    @Override
    public void onEnd(String sn) {

    }

    @Override
    public void onResult(String sn, String text, int type) {

    }

    /**
     * Ignores all its arguments. A subclass that needs the final text, NLU result or error must
     * override this method.
     */
    @Override
    public void onFinish(String text, NluResult result, String resultType, String pcm, VoiceError voiceError, int insertPosition) {

    }

    @Override
    public void onExit() {

    }
}
