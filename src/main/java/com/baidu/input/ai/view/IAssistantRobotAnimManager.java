/*
 * Contract for driving the assistant robot's states on a LottieAnimationView. prepare loads the
 * resources, the enter, exit and attention plays report completion through a Boolean callback, and
 * idle and listen take no callback. There are two implementations: a Lottie player and a no-op
 * version that reports success at once.
 */
package com.baidu.input.ai.view;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ResultCallback;

public interface IAssistantRobotAnimManager {
    /**
     * 加载依赖的动画资源文件
     */
    void prepare(LottieAnimationView lottieView);

    /**
     * 立即停止动画
     */
    void stop(LottieAnimationView lottieView);

    /**
     * 播放进入动画
     */
    void playEnter(LottieAnimationView lottieView, ResultCallback<Boolean> callback);

    /**
     * 播放退出动画
     */
    void playExit(LottieAnimationView lottieView, ResultCallback<Boolean> callback);

    /**
     * 播放吸引用户动画
     */
    void playAttention(LottieAnimationView lottieView, ResultCallback<Boolean> callback);

    /**
     * 播放空闲状态动画
     */
    void playIdle(LottieAnimationView lottieView);

    /**
     * 播放倾听状态动画
     */
    void playListen(LottieAnimationView lottieView);
}
