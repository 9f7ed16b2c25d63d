/*
 * A contract for a voice recognizer. initRecorder and releaseRecorder manage the recorder, start
 * begins a session that reports through VoiceCallback, and cancel, stop, update and destroy send
 * commands to the engine.
 */
package com.baidu.input.voice.model;

import java.util.Map;

public interface VoiceModel {
    public interface VoiceCallback {
        void onUnknownEvent(String name, String params);

        void onReady();

        void onBegin(String sn);

        void onEnd(String sn);

        /**
         * In BaiduVoiceModelImpl, subType is 0 partial, 1 final, 2 nlu, 3 third and 4 voiceprint.
         */
        void onResult(String sn, String result, int subType);

        /**
         * In BaiduVoiceModelImpl, subType is 0 for short speech, 16 or 17 for long speech without
         * or with error, and 32 for cancel.
         */
        void onFinish(String sn, VoiceError error, int subType);

        void onExit();

        void onPcmData(byte[] data, int offset, int length);

        void onVolume(int value, int percent);
    }

    /**
     * 释放recorder
     */
    VoiceError releaseRecorder();

    /**
     * 初始化recorder
     */
    VoiceError initRecorder();

    /**
     * 开始语音识别
     *
     * @param map      必须参数
     * @param callback 回调
     */
    VoiceError start(Map<String, Object> map, VoiceCallback callback);

    /**
     * 取消识别
     */
    void cancel();

    /**
     * 停止识别
     */
    void stop();

    /**
     * 更新参数
     *
     * @param mode 识别参数类型：1 长语音识别
     */
    void update(int mode);

    /**
     * 释放资源
     */
    void destroy();

}
