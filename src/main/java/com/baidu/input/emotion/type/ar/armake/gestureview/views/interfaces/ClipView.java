package com.baidu.input.emotion.type.ar.armake.gestureview.views.interfaces;

import android.graphics.RectF;

/**
 * Interface for view, which can be clipped by bounds with a rotation applied.
 */
public interface ClipView {
    /**
     * Unlike ClipBounds, the clip region is rotated by the given rotation.
     */
    void clipView(RectF bounds, float rotation);
}
