/*
 * A Scroller that multiplies every startScroll duration by a settable factor before the base class
 * animates it.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * custom duration scroller
 *
 */
public class CustomDurationScroller extends Scroller {

    private double durationScale = 1;

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }


    public void setDurationScale(double scale) {
        durationScale = scale;
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: a 250 ms request at scale 2.0 runs 500 ms. The product is truncated to int.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }


}
