package com.baidu.input.emotion.type.ar.armake.gestureview.views.interfaces;

import android.graphics.RectF;

/**
 * Interface for view, which bounds can be clipped.
 */
public interface ClipBounds {
    /**
     * Bounds here are axis-aligned; ClipView also takes a rotation.
     */
    void clipBounds(RectF bounds);
}
