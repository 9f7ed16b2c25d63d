/*
 * Animates the robot figure with plain view animations and image loading instead of Lottie
 * playback. Show and hide run 300 ms scale animations about the view's centre, showTip swaps in a
 * tip image and reports after a fixed delay, and playIdle loads an animated GIF. A single state
 * field shared by all four methods turns a repeated request for the current state into a no-op.
 * That early return skips the callback too, so a caller must not wait on a callback for a state
 * already reached.
 */
package com.baidu.input.view.robot;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.DensityUtils2;
import com.baidu.ResultCallback;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;

/**
 * The state field starts at 0, which matches none of the listed states, so the first call of any
 * method always runs.
 */
public class RobotFrameAnimManager implements IRobotAnimManager {
    // 1 = idle, 2 = hidden, 3 = shown, 4 = tip
    private int state = 0;

    @Override
    public void prepare(LottieAnimationView robotView) {
    }

    @Override
    public void stop(LottieAnimationView robotView) {
    }

    @Override
    public void show(LottieAnimationView robotView, ResultCallback<Boolean> callBack) {
        // Show is also skipped while idle, because the idle GIF already shows the figure; a hidden
        // (2) or tip (4) state lets it run.
        if (state == 3 || state == 1) {
            return;
        }
        state = 3;
        // The pivot is an absolute pixel point taken from the size at call time: a 200 x 120 view
        // scales about (100, 60). A view not yet laid out reports 0 and scales from its top-left
        // corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.ABSOLUTE, robotView.getWidth() / 2f,
                Animation.ABSOLUTE, robotView.getHeight() / 2f);
        scaleAnimation.setDuration(300);
        // Fill-after keeps the final scale once the animation ends; without it the view would jump
        // back to its unscaled size.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callBack.onResult(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        robotView.startAnimation(scaleAnimation);
    }

    @Override
    public void hide(LottieAnimationView robotView, ResultCallback<Boolean> callBack) {
        if (state == 2) {
            return;
        }
        state = 2;
        // This is the reverse of show, from full size to zero; fill-after leaves the view
        // invisible until a later show or view animation replaces it.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.ABSOLUTE, robotView.getWidth() / 2f,
                Animation.ABSOLUTE, robotView.getHeight() / 2f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callBack.onResult(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        robotView.startAnimation(scaleAnimation);
    }

    @Override
    public void showTip(LottieAnimationView robotView, ResultCallback<Boolean> callBack) {
        if (state == 4) {
            return;
        }
        state = 4;
        // The tip image replaces whatever the view was showing, including the idle GIF.
        ImageLoader.with(robotView.getContext())
                .load(R.drawable.voice_panel_figure_tip)
                .into(robotView);
        // The tip image gets 8 dp of top and bottom padding, converted to pixels; playIdle sets
        // both back to 0.
        int padding = (int) DensityUtils2.dpToPx(8);
        robotView.setPadding(robotView.getPaddingLeft(),
                padding,
                robotView.getPaddingRight(),
                padding);
        // The 1840 ms delay runs on the view's message queue and does not depend on image loading
        // finishing. It is not cancelled if another state is requested first, so the callback can
        // arrive after a later call.
        robotView.postDelayed(() -> {
            if (callBack != null) {
                callBack.onResult(true);
            }
        }, 1840);
    }

    @Override
    public void playIdle(LottieAnimationView robotView) {
        if (state == 1) {
            return;
        }
        state = 1;
        // The placeholder shows until the GIF has loaded, so the figure is not blank while idle
        // starts.
        ImageOption option = new ImageOption.Builder()
                .placeholder(R.drawable.voice_panel_figure_placeholder)
                .asGif()
                .build();
        robotView.setPadding(robotView.getPaddingLeft(),
                0,
                robotView.getPaddingRight(),
                0);
        ImageLoader.with(robotView.getContext())
                .load(R.drawable.voice_panel_figure)
                .apply(option)
                .into(robotView);
    }
}
