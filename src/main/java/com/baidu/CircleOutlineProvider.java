/*
 * Supplies an oval outline fitted to the drawable's current bounds, copying them into one reused
 * Rect on each getOutline call.
 */
package com.baidu;

import android.graphics.Outline;
import android.graphics.Rect;
import android.support.design.widget.CircularBorderDrawable;

class CircleOutlineProvider extends CircularBorderDrawable {
    private final Rect bounds = new Rect();

    CircleOutlineProvider() {
    }

    @Override
    public void getOutline(Outline outline) {
        copyBounds(this.bounds);
        outline.setOval(this.bounds);
    }
}
