package com.baidu.input.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The spinning ring of material design, drawn for the given view: sizes are given in dp, and
 * until the drawable is set on a view, the view it was made for redraws it while it spins.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {

    private final float density;
    private final Drawable.Callback parentCallback;
    private int width;
    private int height;

    public MaterialProgressDrawable(Context context, final View parent) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        parentCallback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                parent.invalidate();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                parent.postDelayed(what, when - SystemClock.uptimeMillis());
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                parent.removeCallbacks(what);
            }
        };
        setCallback(parentCallback);
    }

    /**
     * Sets the size of the whole drawable, the radius of the ring, the width of its stroke and
     * the size of its arrow, all in dp.
     */
    public void setSizeParameters(double progressCircleWidth, double progressCircleHeight,
            double centerRadius, double strokeWidth, float arrowWidth, float arrowHeight) {
        width = (int) (progressCircleWidth * density);
        height = (int) (progressCircleHeight * density);
        setCenterRadius((float) (centerRadius * density));
        setStrokeWidth((float) (strokeWidth * density));
        setArrowDimensions(arrowWidth * density, arrowHeight * density);
    }

    public void showArrow(boolean show) {
        setArrowEnabled(show);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
