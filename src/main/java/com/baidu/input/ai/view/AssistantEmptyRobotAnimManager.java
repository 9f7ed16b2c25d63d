/*
 * An animation manager that plays nothing. Enter, exit and attention report success at once
 * through the callback, listen shows a still image, and the other calls do nothing.
 */
package com.baidu.input.ai.view;

import com.airbnb.lottie.LottieAnimationView;
import io.reactivex.Observable;
import com.baidu.ResultCallback;
import com.baidu.input.R;

public class AssistantEmptyRobotAnimManager implements IAssistantRobotAnimManager {
    @Override
    public void prepare(LottieAnimationView animationView) {

    }

    @Override
    public void playEnter(LottieAnimationView animationView, ResultCallback<Boolean> callback) {
        if (callback != null) {
            // Observable.just emits synchronously on subscribe, so the callback receives true
            // before this method returns.
            Observable.just(true).subscribe(callback);
        }
    }

    @Override
    public void playExit(LottieAnimationView animationView, ResultCallback<Boolean> callback) {
        if (callback != null) {
            Observable.just(true).subscribe(callback);
        }
    }

    @Override
    public void playIdle(LottieAnimationView animationView) {

    }

    @Override
    public void playListen(LottieAnimationView animationView) {
        // Shows a still drawable in place of an animation; animationView must not be null.
        animationView.setImageResource(R.drawable.xh_10);
    }

    @Override
    public void playAttention(LottieAnimationView animationView, ResultCallback<Boolean> callback) {
        if (callback != null) {
            Observable.just(true).subscribe(callback);
        }
    }

    @Override
    public void stop(LottieAnimationView animationView) {

    }
}
