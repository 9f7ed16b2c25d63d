package com.baidu.input.common.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

public final class DensityUtils {
    private DensityUtils() {
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dipToPx(float dip) {
        return (int) (dip * density() + 0.5f);
    }

    public static int dp2px(float dip) {
        return dipToPx(dip);
    }

    public static float dpToPx(float dip) {
        return dip * density();
    }

    public static int pxToDip(float px) {
        return (int) (px / density() + 0.5f);
    }

    /**
     * Measures the view unconstrained and returns its {width, height}.
     */
    public static int[] measureView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Calls the listener once the view has a size: at once when it is already laid out, else after
     * its next layout.
     */
    public static void callOnSizeReady(final View view, final OnGetSizeListener listener) {
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            listener.onGetSize(view);
            return;
        }
        postOnLayout(view, listener);
    }

    public static void postOnLayout(final View view, final OnGetSizeListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onGetSize(view);
            }
        });
    }

    public interface OnGetSizeListener {
        void onGetSize(View view);
    }
}
