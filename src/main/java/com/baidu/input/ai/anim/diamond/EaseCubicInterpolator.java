package com.baidu.input.ai.anim.diamond;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * A cubic Bezier easing with fixed end points 0 and 1 and two caller-given control points.
 * cachedIndex carries state between calls, so each instance should drive only one animation at a
 * time.
 */
public class EaseCubicInterpolator implements Interpolator {
    private int cachedIndex = 0;
    private final PointF controlPoint1 = new PointF();
    private final PointF controlPoint2 = new PointF();

    public EaseCubicInterpolator(float x1, float y1, float x2, float y2) {
        controlPoint1.x = x1;
        controlPoint1.y = y1;
        controlPoint2.x = x2;
        controlPoint2.y = y2;
    }

    @Override
    public float getInterpolation(float t) {
        final int MAX = 4096;
        double u;
        float cache = t;
        int i;
        // The curve is searched in 1/4096 steps, starting from the last match. This assumes t does
        // not decrease between calls until the result passes 0.999 and the search resets to 0. If
        // no step reaches t, the last sample, 4095/4096, is used.
        for (i = cachedIndex; i < MAX; ++i) {
            cache = 1f * i / MAX;
            u = EaseCubicInterpolator.cubicBezier(cache, 0, controlPoint1.x, controlPoint2.x, 1);
            if (u >= t) {
                cachedIndex = i;
                break;
            }
        }

        double result = EaseCubicInterpolator.cubicBezier(cache, 0, controlPoint1.y, controlPoint2.y, 1);

        if (result > 0.999) {
            cachedIndex = 0;
            result = 1;
        }

        return (float) result;
    }

    /**
     * An implementation of cubicBezier curve for f(x) function. It's easy to
     * solve a t value from a point value from {@code fx(t) = x}, then put the
     * t value into {@code fy(t)}, the result will be a y value.
     *
     * @param t Usually it's a t value.
     * @param p0 The value of the start point.
     * @param p1 The value of the first control point.
     * @param p2 The value of the second control point.
     * @param p3 The value of the end point.
     *
     * @return the curve value at t.
     */
    public static double cubicBezier(double t, double p0, double p1, double p2, double p3) {
        // Example: with t = 0.5, p0 = 0, p1 = 0.25, p2 = 0.75 and p3 = 1, the terms are 0.09375 +
        // 0.28125 + 0.125 = 0.5.
        double i = 1f - t;
        return i * i * i * p0
            + 3f * i * i * t * p1
            + 3 * i * t * t * p2
            + t * t * t * p3;
    }
}
