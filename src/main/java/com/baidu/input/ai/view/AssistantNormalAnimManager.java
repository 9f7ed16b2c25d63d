/*
 * Runs the assistant panel's view animations: it moves a title text into a corner, shifts a bottom
 * view down by 100 px and back, fades a view in, and slides views in one after another.
 * mainAnimatorSet stops the corner animation from starting again while it runs, and isMovedDown
 * makes moveDown and moveUp alternate. animatorSets holds the current slide-in sets so that
 * slideInViews and hideViews can cancel them.
 */
package com.baidu.input.ai.view;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.baidu.DensityUtils2;

import java.util.ArrayList;
import java.util.List;

public class AssistantNormalAnimManager {
    /**
     * Becomes true after moveDown shifts the view. moveDown runs only while it is false and moveUp
     * only while it is true, so the 100 px offsets do not stack.
     */
    private boolean isMovedDown = false;
    private List<AnimatorSet> animatorSets = new ArrayList<>();

    private AnimatorSet mainAnimatorSet = new AnimatorSet();

    public void animateTextToCorner(TextView needsUpdateView, TextView backButton, View backgroundView,
                                    int duration) {
        // A call made while the previous corner animation is still running is ignored.
        if (!mainAnimatorSet.isStarted()) {
            // 位移
            ObjectAnimator translateX = ObjectAnimator.ofFloat(needsUpdateView, "translationX",
                    new float[]{0f, backgroundView.getWidth() - backButton.getRight()
                            - DensityUtils2.dpToPx(14)});
            // The X end point is the background width minus the back button's right edge minus 14
            // dp, e.g. 1080 - 200 - 42 = 838 px. The Y end point puts the view's top 40 dp below
            // its parent's top, because translation is added to getTop.
            ObjectAnimator translateY = ObjectAnimator.ofFloat(needsUpdateView, "translationY",
                    new float[]{0f, DensityUtils2.dpToPx(40) - needsUpdateView.getTop()});
            // 颜色渐变
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofInt(needsUpdateView, "textColor",
                    new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#968DA1")});
            // ArgbEvaluator blends the two colors channel by channel; without it the packed ARGB
            // ints would be interpolated as plain numbers.
            objectAnimator1.setEvaluator(new ArgbEvaluator());
            // 文字大小变化
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(needsUpdateView, "textSize",
                    new float[]{18f, 14f});

            // Replacing the field means the next call's isStarted check looks at this run.
            mainAnimatorSet = new AnimatorSet();
            mainAnimatorSet.playTogether(translateX, translateY, objectAnimator1, objectAnimator2);
            mainAnimatorSet.setDuration(duration);
            mainAnimatorSet.start();
        }
    }

    public void moveDown(View bottomView) {
        // Landscape skips both moves, so isMovedDown stays unchanged there.
        if (DensityUtils2.isLandscape() || isMovedDown) {
            return;
        }

        // The move starts from the current translation rather than 0, so it lands 100 px from
        // wherever the view already was.
        final float currentPos = bottomView.getTranslationY();

        ObjectAnimator anim = ObjectAnimator.ofFloat(bottomView, "translationY",
                new float[]{currentPos, currentPos + 100});
        anim.setDuration(300L);
        anim.start();
        isMovedDown = true;
    }

    public void moveUp(View bottomView) {
        if (DensityUtils2.isLandscape() || !isMovedDown) {
            return;
        }

        final float currentPos = bottomView.getTranslationY();

        ObjectAnimator anim = ObjectAnimator.ofFloat(bottomView, "translationY",
                new float[]{currentPos, currentPos - 100});
        anim.setDuration(300L);
        anim.start();
        isMovedDown = false;
    }

    public void fadeIn(View view) {
        // This uses a view Animation, so the view's own alpha property is left unchanged.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(800);
        view.startAnimation(fadeIn);
    }

    /**
     * Cancels the previous slide-ins first so that views from an earlier call stop animating. Each
     * view then starts 150 ms after the one before it, so three views get delays of 150, 300 and
     * 450 ms.
     */
    public void slideInViews(View... views) {
        for (AnimatorSet animatorSet : animatorSets) {
            animatorSet.cancel();
        }
        if(animatorSets.size()>0){
            animatorSets.clear();
        }

        long offset = 0L;
        for (View view : views) {
            offset += 150L;
            AnimatorSet animatorSet = createSlideIn(view, offset);
            animatorSets.add(animatorSet);
        }
    }

    private AnimatorSet createSlideIn(final View view, final long offset) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Values run from 100 down to 0, so the listener makes the view VISIBLE from the first
        // frame until it comes within 0.1 of its final position.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", new float[]{100, 0});
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            if (0.1f < animatedValue) {
                view.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f});

        // Translation and alpha share the set's 300 ms duration and its start delay.
        animatorSet.play(anim).with(alphaAnim);
        animatorSet.setDuration(300L);
        animatorSet.setStartDelay(offset);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Cancels the slide-ins but keeps them in animatorSets. The views become INVISIBLE, so they
     * still take up layout space.
     */
    public void hideViews(View... views) {
        for (AnimatorSet animatorSet : animatorSets) {
            animatorSet.cancel();
        }
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
