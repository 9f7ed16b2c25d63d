/*
 * Transition that records a TextView's horizontal scale at the start and end of a scene change.
 * When the two differ, it animates between them, writing each value to both scaleX and scaleY of
 * the end view. createAnimator returns null, so nothing animates, when either side is missing or
 * not a TextView, or the scales match.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

/**
 * Animates the scale of a TextView between the captured start and end values.
 */
public class TextScaleTransition extends Transition {

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        recordTextScale(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        recordTextScale(transitionValues);
    }

    private void recordTextScale(TransitionValues transitionValues) {
        if (transitionValues.view instanceof TextView) {
            TextView textview = (TextView) transitionValues.view;
            // Only scaleX is stored, so a view whose X and Y scales differ ends with both set to
            // the X value.
            transitionValues.values.put("android:textscale:scale", textview.getScaleX());
        }
    }

    @Override
    public Animator createAnimator(ViewGroup root, TransitionValues startValues,
                                   TransitionValues endValues) {
        ValueAnimator animator = null;

        if (startValues != null && endValues != null && startValues.view instanceof TextView
                && endValues.view instanceof TextView) {
            final TextView textview = (TextView) endValues.view;

            final Map<String, Object> startVals = startValues.values;
            final Map<String, Object> endVals = endValues.values;
            // A missing entry counts as 1.0; for example start 1.0 and end 1.5 give an animator
            // from 1.0 to 1.5 that passes through 1.25.
            final float startSize = startVals.get("android:textscale:scale") != null
                    ? (Float) startVals.get("android:textscale:scale") : 1.0f;
            final float endSize = endVals.get("android:textscale:scale") != null
                    ? (Float) endVals.get("android:textscale:scale") : 1.0f;

            if (startSize != endSize) {
                animator = ValueAnimator.ofFloat(startSize, endSize);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float animatedValue = (Float) animation.getAnimatedValue();
                        textview.setScaleX(animatedValue);
                        textview.setScaleY(animatedValue);
                    }
                });
            }
        }

        return animator;
    }
}
