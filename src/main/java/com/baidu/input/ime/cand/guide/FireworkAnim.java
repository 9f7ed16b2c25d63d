/*
 * Builds a staged burst animation whose animated values land in fields and request candidate view
 * redraws. A burst radius and a stroke width run together for 350 ms, then a 200 ms fade grows the
 * radius from 26 to 46 while alpha drops from 255 to 0. The expanding and fading flags switch as
 * each stage ends, and running turns true once the set starts.
 */
package com.baidu.input.ime.cand.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

class FireworkAnim {

    private float radius;

    private float alpha;

    private AnimatorSet animatorSet;

    private boolean running;

    private boolean fading;

    private float burstRadius;

    private float strokeWidth;

    private boolean expanding;

    private List<FireParticle> particles;

    private Paint paint = new ImeBasePaint();

    public FireworkAnim() {
        createParticles(8);
        setupAnimations();
    }

    /**
     * Replaces the list with count new particles; a count of 0 leaves it empty.
     */
    private void createParticles(int count) {
        particles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FireParticle particle = new FireParticle();
            particles.add(particle);
        }
    }

    private void setupAnimations() {
        // Radius keyframes: 0 at the start, 26 by 70% of 350 ms (245 ms), then held at 26 until
        // the end.
        ValueAnimator burstAnim = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofKeyframe("r",
                Keyframe.ofFloat(0, 0),Keyframe.ofFloat(0.7f, 26),Keyframe.ofFloat(1f, 26)));
        burstAnim.setDuration(350);
        burstAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                burstRadius = (float) animation.getAnimatedValue();
                // Only this animator and the fade request redraws, so the concurrent stroke width
                // change shows up through these redraws.
                Global.imeService.candidateView.invalidate();
            }
        });
        // Stroke width rises from 2 to 20 by 175 ms, then settles at 5 at 350 ms.
        ValueAnimator expandAnim = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofKeyframe("w",
                Keyframe.ofFloat(0,2),Keyframe.ofFloat(0.5f,20),Keyframe.ofFloat(1,5)));
        expandAnim.setDuration(350);
        expandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeWidth = (float) animation.getAnimatedValue();
            }
        });
        expandAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Fade is chained right after this animator, so the flags hand over from expanding
                // to fading here.
                fading = true;
                expanding = false;
            }
        });
        ValueAnimator fadeAnim = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("r",26,46),
                PropertyValuesHolder.ofFloat("a",255,0)
        );
        fadeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnim.setDuration(200);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each value is read by the holder name r or a, as declared for this animator.
                radius = (float) animation.getAnimatedValue("r");
                alpha = (float) animation.getAnimatedValue("a");
                Global.imeService.candidateView.invalidate();
            }
        });

        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fading = false;
            }
        });
        animatorSet = new AnimatorSet();
        // Burst and expand start together and fade follows expand, giving 350 + 200 = 550 ms in
        // all.
        animatorSet.play(burstAnim).with(expandAnim);
        animatorSet.play(expandAnim).before(fadeAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                running = true;
            }
        });
    }


    /**
     * Particle type with no state; its private constructor limits creation to code inside
     * FireworkAnim.
     */
    static class FireParticle {
        private FireParticle() {}
    }
}
