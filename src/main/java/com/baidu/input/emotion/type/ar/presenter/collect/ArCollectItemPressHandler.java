/*
 * Copies an animator's current "scaleX" and "scaleY" values onto a view. The animator must hold
 * value holders with exactly those names, or unboxing the missing value fails.
 */
package com.baidu.input.emotion.type.ar.presenter.collect;

import android.animation.ValueAnimator;
import android.view.View;

public class ArCollectItemPressHandler {

    static final void applyScale(View view, ValueAnimator va) {
        float newScaleX = (float) va.getAnimatedValue(
                "scaleX");
        float newScaleY = (float) va.getAnimatedValue(
                "scaleY");

        view.setScaleX(newScaleX);
        view.setScaleY(newScaleY);
    }

}
