/*
 * Contract for driving a robot figure on a Lottie view: setup and teardown, show, hide and tip
 * transitions that report completion through a Boolean callback, and a callback-free idle.
 */
package com.baidu.input.view.robot;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ResultCallback;

public interface IRobotAnimManager {
    void prepare(LottieAnimationView robotView);
    void stop(LottieAnimationView robotView);
    void show(LottieAnimationView robotView, ResultCallback<Boolean> callBack);
    void hide(LottieAnimationView robotView, ResultCallback<Boolean> callBack);
    void showTip(LottieAnimationView robotView, ResultCallback<Boolean> callBack);
    void playIdle(LottieAnimationView robotView);
}
