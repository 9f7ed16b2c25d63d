/*
 * Eases animation out with a quintic curve; e.g. input 0.5 gives (-0.5)^5 + 1 = 0.96875.
 */
package com.baidu;

import android.view.animation.Interpolator;

/**
 * EaseOutQuintInterpolator 是 EASE_OUT 效果的 Quint 级动画插值器：(t-1)^5 + 1
 */
public final class EaseOutQuintInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * (t * t * t * t) + 1.0f;
    }
}
