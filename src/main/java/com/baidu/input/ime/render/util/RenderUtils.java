package com.baidu.input.ime.render.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

/**
 * Clip and clear helpers of the keyboard renderers. The Rect passed with each call is the
 * caller's scratch rect; it holds the area that was clipped or cleared afterwards.
 */
public final class RenderUtils {

    private RenderUtils() {
    }

    /**
     * Clips the canvas to the area, cut down to the dirty rect when one is given.
     */
    public static void clipToArea(Canvas canvas, Rect dirty, int left, int top, int right, int bottom) {
        Rect area = new Rect(left, top, right, bottom);
        if (dirty == null || area.intersect(dirty)) {
            canvas.clipRect(area);
        } else {
            canvas.clipRect(0, 0, 0, 0);
        }
    }

    public static void clipToRect(Canvas canvas, Rect dirty, Rect rect) {
        clipToArea(canvas, dirty, rect.left, rect.top, rect.right, rect.bottom);
    }

    public static void resetClip(Canvas canvas, Rect clipRect, int left, int top, int right, int bottom) {
        clipRect.set(left, top, right, bottom);
        canvas.clipRect(clipRect);
    }

    public static void clipCanvas(Canvas canvas, Rect clipRect, int left, int top, int right, int bottom) {
        resetClip(canvas, clipRect, left, top, right, bottom);
    }

    /**
     * Makes the area transparent, leaving the clip of the canvas as it was.
     */
    public static void clearArea(Canvas canvas, Rect paintRect, int left, int top, int right, int bottom) {
        paintRect.set(left, top, right, bottom);
        canvas.save();
        canvas.clipRect(paintRect);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
    }

    public static void clearRect(Canvas canvas, Rect paintRect, Rect rect) {
        clearArea(canvas, paintRect, rect.left, rect.top, rect.right, rect.bottom);
    }

    public static void drawBackground(Canvas canvas, Rect paintRect, int left, int top, int right, int bottom) {
        clearArea(canvas, paintRect, left, top, right, bottom);
    }

    public static void drawBackground(Canvas canvas, Rect paintRect, Rect bounds) {
        clearRect(canvas, paintRect, bounds);
    }

    /**
     * Clears the part of the bounds inside the clip.
     */
    public static void fillBackground(Canvas canvas, Rect clip, Rect bounds) {
        Rect area = new Rect(bounds);
        if (clip == null || area.intersect(clip)) {
            clearRect(canvas, area, area);
        }
    }

    /**
     * Clips the canvas to the bounds and clears them for a new frame.
     */
    public static void prepareCanvas(Canvas canvas, Rect clipRect, Rect bounds) {
        clipRect.set(bounds);
        canvas.clipRect(clipRect);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
}
