/*
 * Animator update listener that, on each frame, applies the animator's scaleX and scaleY to the
 * view given at construction, through ArCollectItemPressHandler.
 */
package com.baidu.input.emotion.type.ar.presenter.collect;

import android.animation.ValueAnimator;
import android.view.View;

final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private View view;

    ScaleUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        ArCollectItemPressHandler.applyScale(view, valueAnimator);
    }
}
