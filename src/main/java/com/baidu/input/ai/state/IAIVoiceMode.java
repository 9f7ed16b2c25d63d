/*
 * Lifecycle of a voice mode the IME switches to: start, stop.
 */
package com.baidu.input.ai.state;

public interface IAIVoiceMode {
    /**
     * 开始语音
     */
    void onStart();

    /**
     * 结束语音
     */
    void onStop();
}
