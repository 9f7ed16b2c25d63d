/*
 * Forwards each animation frame to TietuCellPressHandler.applyScale, which copies the animated
 * scale values onto the stored view.
 */
package com.baidu.input.emotion.type.tietu.soft;

import android.animation.ValueAnimator;
import android.view.View;

final class ApplyScaleListener implements ValueAnimator.AnimatorUpdateListener {
    private View view;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        TietuCellPressHandler.applyScale(view, animation);
    }
}
