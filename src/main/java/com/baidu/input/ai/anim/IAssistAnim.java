package com.baidu.input.ai.anim;

/**
 * Controls an assistant animation: start, end, loading state, release, callback and voice volume.
 */
public interface IAssistAnim {
    // 开始动画
    void startAnimGroup();

    // 结束动画
    void endAnimGroup();

    // loading 态
    void startAGLoading();

    // 释放动画view
    void releaseAnim();

    // 设置动画回调
    void setAnimCallback(AnimCallback callback);

    // 设置声音值入参
    void setVoiceVolume(int volume);
}
