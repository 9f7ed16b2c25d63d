/*
 * No-op version of the robot animation contract: it draws nothing on the Lottie view. Each play
 * method that takes a callback reports true to it at once, so callers that wait for an animation
 * to end carry on right away.
 */
package com.baidu.input.ai.view;

import com.airbnb.lottie.LottieAnimationView;
import io.reactivex.Observable;
import com.baidu.ResultCallback;

public class AssistantRobotFrameAnimManager implements IAssistantRobotAnimManager {

    @Override
    public void prepare(LottieAnimationView lottieView) {
        // do nothing
    }

    @Override
    public void stop(LottieAnimationView lottieView) {
        // do nothing
    }

    @Override
    public void playEnter(LottieAnimationView lottieView, ResultCallback<Boolean> callback) {
        // Observable.just emits during subscribe, so the callback receives true before playEnter
        // returns.
        if (callback != null) {
            // 直接执行成功回调
            Observable.just(true)
                    .subscribe(callback);
        }
    }

    @Override
    public void playExit(LottieAnimationView lottieView, ResultCallback<Boolean> callback) {
        // A null callback is skipped.
        if (callback != null) {
            // 直接执行成功回调
            Observable.just(true)
                    .subscribe(callback);
        }
    }

    @Override
    public void playAttention(LottieAnimationView lottieView, ResultCallback<Boolean> callback) {
        if (callback != null) {
            // 直接执行成功回调
            Observable.just(true)
                    .subscribe(callback);
        }
    }

    @Override
    public void playIdle(LottieAnimationView lottieView) {
        // do nothing
    }

    @Override
    public void playListen(LottieAnimationView lottieView) {
        // do nothing
    }
}
