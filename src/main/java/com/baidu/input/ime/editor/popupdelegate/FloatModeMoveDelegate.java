/*
 * Shows a non-interactive move animation in a rect the size of the floating keyboard container,
 * just above the keyboard. initSizes computes that rect and creates and starts the animation only
 * if none exists; releaseResources releases it so the next initSizes builds a fresh one. Touch
 * callbacks do nothing.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.params.enumtype.MiniMapEditAnimation;
import com.baidu.input.pub.Global;

public class FloatModeMoveDelegate extends AbsPopupDelegate {
	private Rect rect;
	private MiniMapEditAnimation moveAnimation;

	public FloatModeMoveDelegate(KeymapPopupView popupView) {
		super(popupView);
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	protected void onPointerDown(MotionEvent motionEvent) {
	}

	@Override
	protected void onMultiTouchMove(MotionEvent motionEvent) {
	}

	@Override
	protected void onPointerUp(MotionEvent motionEvent) {
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// Needs initSizes first; moveAnimation and rect are null before it.
		moveAnimation.draw(canvas, rect, true);
	}

	@Override
	protected void onTouchDownAt(int x, int y) {
	}

	@Override
	protected void onTouchMoveAt(int x, int y) {
	}

	@Override
	protected void onTouchUpAt(int x, int y) {
	}

	@Override
	protected void initSizes() {
		if (rect == null) {
			rect = new Rect();
		}
		int width = 0;
		int height = 0;
		View floatView
				= KeyboardFloatingContainer.getInstance(Global.imeService);
		// Without the container, width and height stay 0 and the rect collapses to a point.
		if (floatView != null) {
			height = floatView.getHeight();
			width = floatView.getWidth();
		}
		// Centred horizontally, e.g. screen 1080 and width 800 give 140 to 940; the bottom edge is
		// the keyboard top minus bottomMargin.
		rect.set((Global.screenWidth - width) / 2,
				Global.screenHeight
						- Global.keyboardHeight
						- Global.bottomMargin
						- height,
				(width + Global.screenWidth) / 2,
				Global.screenHeight
						- Global.keyboardHeight
						- Global.bottomMargin);
		if (null == moveAnimation) {
			moveAnimation = new MiniMapEditAnimation(popupView, Global.imeService, rect, 2);
			moveAnimation.start();
		}
	}

	@Override
	protected void initPaints() {
	}

	@Override
	protected void updateLayout() {
	}

	@Override
	protected int computeArrowTop(int t) {
		return 0;
	}

	@Override
	protected void releaseResources() {
		if (null != moveAnimation) {
			moveAnimation.release();
			moveAnimation = null;
		}
	}

	@Override
	public int getBottomOffset() {
		// Moves the popup's bottom by the float mode offset.
		return super.getBottomOffset() - FloatModeManager.getOffset();
	}
}
