/*
 * Holds the mutable drawing state of one animated target: alpha, bounds and matrix, each as an
 * initial value plus a current value that animation parameters change. reset copies the initial
 * values back into the current ones before an update. copyFrom copies state from another bundle,
 * with or without its initial values. bounds and currentBounds are created together, and so are
 * initialMatrix and matrix.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Matrix;
import android.graphics.Rect;

public class AnimArgs {		// a neutral but temp class for args
	public int initialAlpha = 0xff;	// overall style alpha value of the target
	public int alpha = 0xff;		// alpha value of the target
	public Rect currentBounds;		// current bound where the target should be drawn, be changed by implementation
	public Rect bounds;				// absolute bound where the target should be drawn
	public Matrix initialMatrix;
	public Matrix matrix;
	// for color
	private boolean colorSet = false;
	private int color;

	public AnimArgs() {
	}

	public AnimArgs(int initialAlpha) {
		this.initialAlpha = initialAlpha;
	}

	public AnimArgs(Rect bounds) {
		// Both are new copies, so animating currentBounds never changes the caller's Rect.
		this.bounds = new Rect(bounds);
		this.currentBounds = new Rect(bounds);
	}

	public void reset() {
		alpha = initialAlpha;
		// Each pair is restored only when both of its members exist.
		if (bounds != null && currentBounds != null)
			currentBounds.set(bounds);
		if (matrix != null && initialMatrix != null)
			matrix.set(initialMatrix);
	}

	public void set(Rect bounds) {
		// A null argument leaves the bounds as they were.
		if (bounds == null) return;
		if (this.bounds == null) {
			this.bounds = new Rect();
			currentBounds = new Rect();
		}
		this.bounds.set(bounds);
		this.currentBounds.set(bounds);
	}

	public void set(int left, int top, int right, int bottom) {
		if (bounds == null) {
			bounds = new Rect();
			currentBounds = new Rect();
		}
		bounds.set(left, top, right, bottom);
		currentBounds.set(left, top, right, bottom);
	}

	/**
	 * With copyInitial false, only alpha, color, currentBounds and matrix are copied. If this
	 * object had no bounds yet, its new bounds rect stays empty while currentBounds takes the
	 * source's values.
	 */
	public void copyFrom(AnimArgs args, boolean copyInitial) {
		if (args == null) return;
		if (copyInitial)
			initialAlpha = args.initialAlpha;
		alpha = args.alpha;
		color = args.color;
		colorSet = args.colorSet;
		if (args.bounds != null) {
			if (bounds == null) {
				bounds = new Rect();
				currentBounds = new Rect();
			}
			if (copyInitial)
				bounds.set(args.bounds);
			currentBounds.set(args.currentBounds);
		}
		if (args.initialMatrix != null) {
			if (initialMatrix == null) {
				initialMatrix = new Matrix();
				matrix = new Matrix();
			}
			if (copyInitial)
				initialMatrix.set(args.initialMatrix);
			matrix.set(args.matrix);
		}
	}

	public boolean isColorSet() {
		return colorSet;
	}

	/**
	 * The flag stays true after this call; only copyFrom from an args without a color can clear
	 * it.
	 */
	public void setColor(int color) {
		this.color = color;
		colorSet = true;
	}

	public int getColor() {
		return color;
	}
}
