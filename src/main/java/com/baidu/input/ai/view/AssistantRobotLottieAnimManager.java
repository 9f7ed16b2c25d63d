/*
 * Plays each robot state as a progress window of one Lottie file, color_box.json, which prepare
 * loads ahead of the play methods. Each play method cancels what is running, sets speed, repeat
 * count and a min/max progress window, and replaces all animator listeners, so only the latest
 * request can call back. Enter covers 0 to 0.11, listen 0.11 to 0.27, idle 0.27 to 0.58, attention
 * 0.63 to 0.9 and exit 0.9 to 1.
 */
package com.baidu.input.ai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.airbnb.lottie.LottieAnimationView;
import io.reactivex.Observable;
import com.baidu.ResultCallback;

public class AssistantRobotLottieAnimManager implements IAssistantRobotAnimManager{

    @Override
    public void prepare(LottieAnimationView lottieView) {
        lottieView.setAnimation("color_box.json");
    }

    @Override
    public void stop(LottieAnimationView lottieView) {
        // Only stop accepts a null view.
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
    }

    @Override
    public void playEnter(LottieAnimationView lottieView, ResultCallback<Boolean> callback) {
        lottieView.cancelAnimation();

        // At speed 2 the first 11% of the composition plays once in half its normal time.
        lottieView.setSpeed(2f);
        lottieView.setRepeatCount(0);
        lottieView.setMinAndMaxProgress(0f, 0.11f);
        lottieView.removeAllAnimatorListeners();
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are cleared before the callback runs, so a new animation started from
                // inside the callback keeps its own listener.
                lottieView.removeAllAnimatorListeners();
                if (callback != null) {
                    Observable.just(true)
                            .subscribe(callback);
                }
            }
        });
        lottieView.playAnimation();
    }

    @Override
    public void playExit(LottieAnimationView lottieView, ResultCallback<Boolean> callback) {
        lottieView.cancelAnimation();

        lottieView.setSpeed(2f);
        lottieView.setRepeatCount(0);
        lottieView.setMinAndMaxProgress(0.9f, 1f);
        lottieView.removeAllAnimatorListeners();
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lottieView.removeAllAnimatorListeners();
                if (callback != null) {
                    Observable.just(true)
                            .subscribe(callback);
                }
            }

            // Exit also reports true when it is cancelled, so the caller learns the exit is over
            // even when another call or stop interrupts it.
            @Override
            public void onAnimationCancel(Animator animation) {
                lottieView.removeAllAnimatorListeners();
                if (callback != null) {
                    Observable.just(true)
                            .subscribe(callback);
                }
            }
        });
        lottieView.playAnimation();
    }

    @Override
    public void playAttention(LottieAnimationView lottieView, ResultCallback<Boolean> callback) {
        lottieView.cancelAnimation();

        lottieView.setSpeed(1f);
        // A repeat count of 3 plays the 0.63 to 0.9 window four times in total before
        // onAnimationEnd reports true.
        lottieView.setRepeatCount(3);
        lottieView.setMinAndMaxProgress(0.63f, 0.9f);
        lottieView.removeAllAnimatorListeners();
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lottieView.removeAllAnimatorListeners();
                if (callback != null) {
                    Observable.just(true)
                            .subscribe(callback);
                }
            }
        });
        lottieView.playAnimation();
    }

    @Override
    public void playIdle(LottieAnimationView lottieView) {
        lottieView.cancelAnimation();
        lottieView.setSpeed(1f);
        lottieView.setRepeatCount(0);
        // Plays 0.27 to 0.58 once, after which the listener loops 0.356 to 0.58 forever, so the
        // lead-in before 0.356 is not repeated.
        lottieView.setMinAndMaxProgress(0.27f, 0.58f);
        lottieView.removeAllAnimatorListeners();
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lottieView.removeAllAnimatorListeners();
                lottieView.cancelAnimation();

                lottieView.setMinAndMaxProgress(0.356f, 0.58f);
                lottieView.setRepeatCount(ValueAnimator.INFINITE);

                lottieView.playAnimation();
            }
        });
        lottieView.playAnimation();
    }

    @Override
    public void playListen(LottieAnimationView lottieView) {
        lottieView.cancelAnimation();
        lottieView.setSpeed(1f);
        // Loops 0.11 to 0.27 with no listener, so it runs until another method or stop cancels it.
        lottieView.setRepeatCount(ValueAnimator.INFINITE);
        lottieView.setRepeatMode(ValueAnimator.RESTART);
        lottieView.setMinAndMaxProgress(0.11f, 0.27f);
        lottieView.removeAllAnimatorListeners();

        lottieView.playAnimation();
    }
}
