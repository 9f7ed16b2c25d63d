/*
 * Base for objects that paint an animated layer and build a StyleParam from bounds and a facade
 * state. draw delegates to drawLayerAt with a horizontal offset of zero, and subclasses share one
 * static scratch Rect.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;

public abstract class AbsAnimPainterBinder {
	/**
	 * Shared by all instances and created by the first constructor; swapRects needs it to exist.
	 */
	protected static Rect tempRect;
	public AbsAnimPainterBinder() {
		if (tempRect == null)
			tempRect = new Rect();
	}
	
	public abstract void drawLayer(Canvas canvas, Paint paint, Rect bounds, FacadeState state);
	public void draw(Canvas canvas, Paint paint, Rect bounds, FacadeState state) {
		drawLayerAt(canvas, paint, bounds, state, 0);
	}
	public abstract void drawLayerAt(Canvas canvas, Paint paint, Rect bounds, FacadeState state, int deltaX);
	public abstract StyleParam buildStyleParam(Rect bounds, Rect inBounds, FacadeState state, int deltaX);
	public abstract void drawOverlay(Canvas canvas, Paint paint, Rect bounds, FacadeState state);
	/**
	 * Swaps the coordinates of the two rects in place through tempRect; the Rect objects
	 * themselves stay where they are.
	 */
	public final void swapRects(Rect rect1, Rect rect2) {
		tempRect.set(rect1);
		rect1.set(rect2);
		rect2.set(tempRect);
	}
}
