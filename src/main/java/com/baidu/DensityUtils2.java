package com.baidu;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Converts dp to pixels with the display density, and tells the screen orientation.
 */
public class DensityUtils2 {

    public static float dpToPx(double dp) {
        return (float) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float dipToPx(double dp) {
        return dpToPx(dp);
    }

    public static float dipToPxF(double dp) {
        return dpToPx(dp);
    }

    public static float dp2px(double dp) {
        return dpToPx(dp);
    }

    public static float dpToPxDouble(double dp) {
        return dpToPx(dp);
    }

    public static float dpToPxPrecise(double dp) {
        return dpToPx(dp);
    }

    public static float toPx(double dp) {
        return dpToPx(dp);
    }

    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLargeLayout() {
        return isLandscape();
    }

    public static boolean isSuppressed() {
        return isLandscape();
    }

    public static boolean needsHintMarginAdjust() {
        return isLandscape();
    }

    public static boolean shouldScaleByScreen() {
        return isLandscape();
    }

    public static boolean shouldSkipLazyWakeup() {
        return isLandscape();
    }

    public static boolean useCompactLayout() {
        return isLandscape();
    }
}
