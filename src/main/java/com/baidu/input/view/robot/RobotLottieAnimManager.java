/*
 * Drives the robot figure through segments of one Lottie composition loaded by prepare. Each
 * transition method cancels whatever is playing, sets speed, repeat count and a progress range,
 * installs a fresh listener and starts playback. A state field shared by the methods skips a
 * request for the state already reached, and the callback with it. Show and hide play the same
 * segment in opposite directions, showTip plays the tail once, and playIdle loops the opening part
 * with no callback.
 */
package com.baidu.input.view.robot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import io.reactivex.Observable;
import com.baidu.ResultCallback;

/**
 * Starting at 0, a value outside the listed states, lets the first call of any method run.
 */
public class RobotLottieAnimManager implements IRobotAnimManager {
    // 1 = idle, 2 = hidden, 3 = shown, 4 = tip
    private int state = 0;

    @Override
    public void prepare(LottieAnimationView robotView) {
        // The composition loaded here is the one whose progress ranges the other methods select.
        robotView.setAnimation("white_box.json");
    }

    @Override
    public void stop(LottieAnimationView robotView) {
        if (robotView != null) {
            robotView.cancelAnimation();
        }
    }

    @Override
    public void show(LottieAnimationView robotView, ResultCallback<Boolean> callBack) {
        // Show is skipped while idle as well as while shown, because the idle loop already shows
        // the figure.
        if (state == 3 || state == 1) {
            return;
        }
        state = 3;
        // Cancelling before the listeners are removed lets the previous transition's listener see
        // the cancel and deliver its true result. The old caller is therefore never left waiting.
        robotView.cancelAnimation();
        // A negative speed plays the segment from its end back to its start, so show is hide run
        // backwards at double speed.
        robotView.setSpeed(-2);
        robotView.setRepeatCount(0);
        // The 0.457 to 0.570 range covers about 11% of the composition; show and hide share it and
        // differ only in direction.
        robotView.setMinAndMaxProgress(0.457f, 0.570f);
        robotView.removeAllAnimatorListeners();
        robotView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Each listener clears every listener before reporting, so its callback fires at
                // most once even if both cancel and end are delivered.
                robotView.removeAllAnimatorListeners();
                if (callBack != null) {
                    // True is reported whether playback ended or was cancelled, so the Boolean
                    // does not tell whether the animation finished.
                    Observable.just(true).subscribe(callBack);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                robotView.removeAllAnimatorListeners();
                if (callBack != null) {
                    Observable.just(true).subscribe(callBack);
                }
            }
        });
        robotView.playAnimation();
    }

    @Override
    public void hide(LottieAnimationView robotView, ResultCallback<Boolean> callBack) {
        if (state == 2) {
            return;
        }
        state = 2;
        robotView.cancelAnimation();
        // A positive speed plays the shared segment from its start to its end, the reverse of
        // show.
        robotView.setSpeed(2);
        robotView.setRepeatCount(0);
        robotView.setMinAndMaxProgress(0.457f, 0.570f);
        robotView.removeAllAnimatorListeners();
        robotView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                robotView.removeAllAnimatorListeners();
                if (callBack != null) {
                    Observable.just(true).subscribe(callBack);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                robotView.removeAllAnimatorListeners();
                if (callBack != null) {
                    Observable.just(true).subscribe(callBack);
                }
            }
        });
        robotView.playAnimation();
    }

    @Override
    public void showTip(LottieAnimationView robotView, ResultCallback<Boolean> callBack) {
        if (state == 4) {
            return;
        }
        state = 4;
        robotView.cancelAnimation();
        robotView.setSpeed(1);
        robotView.setRepeatCount(0);
        // The tip plays the rest of the composition, from 0.58 to the end, once at normal speed.
        robotView.setMinAndMaxProgress(0.58f, 1.0f);
        robotView.removeAllAnimatorListeners();
        robotView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                robotView.removeAllAnimatorListeners();
                if (callBack != null) {
                    Observable.just(true).subscribe(callBack);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                robotView.removeAllAnimatorListeners();
                if (callBack != null) {
                    Observable.just(true).subscribe(callBack);
                }
            }
        });
        robotView.playAnimation();
    }

    @Override
    public void playIdle(LottieAnimationView robotView) {
        if (state == 1) {
            return;
        }
        state = 1;
        robotView.cancelAnimation();
        robotView.setSpeed(1);
        // Idle repeats until another method cancels it, so it never reaches an end event.
        robotView.setRepeatCount(LottieDrawable.INFINITE);
        robotView.setMinAndMaxProgress(0, 0.2f);
        // Clearing listeners without adding one means a cancel that interrupts a previous
        // transition during idle reports nothing further, and idle itself has no callback.
        robotView.removeAllAnimatorListeners();
        robotView.playAnimation();
    }
}
