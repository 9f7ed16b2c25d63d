/*
 * Plays a timed hint over the keyboard area that points at the candidate bar icon, then waits for
 * a tap. drawContent rebuilds the keyboard-area rectangle each frame and calls isPlaying, which
 * moves to the next stage once that stage's entry in stageDurations has passed and keeps frames
 * coming. setStage stamps startTime and does each stage's entry work. Stages 3 to 6 draw a label
 * and arrow under the icon, stages 4 and 5 add a blinking ripple, and stage 6 stops the frame loop
 * and lays out the targets onTouchUpAt checks.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.Global;

public final class FLauncherSelectorDelegate extends AbsPopupDelegate {
	private Paint paint;
	private int candTextSize;
	private int softMaskHeight;

	private Bitmap fingerBitmap;
	private Bitmap arrowBitmap3;
	private Rect leftRect = new Rect();
	/**
	 * Milliseconds per stage, indexed by stages 0 to 5; stage 3's 0 means it passes on the next
	 * frame, and stage 6 needs no entry because isPlaying returns before reading it.
	 */
	private final static int[] stageDurations = {200, 600, 600, 0, 1000, 800};
	private final static byte[] sceneStages = {0, 0, 0, 2, 25, 3, 24};
	private final static byte[] sceneSteps = {0, 0, 0, 4, 10, 7, 13, 0};	// not used for now

	private long startTime;
	/**
	 * Layout slots: 0 the square cut from the clip, 1 the candidate icon rect, 2 the keyboard
	 * area, 3 to 6 the button row, 7 a 126dp by 32dp target, 8 the inset panel, 9 the text line's
	 * band, 10 the finger bitmap bounds.
	 */
	private Rect[] rects;
	private byte[] stageFlags;
	/**
	 * Current stage, 0 to 6; only setStage writes it, so startTime always belongs to this stage.
	 */
	private byte stage;
	private Rect arrowRect = new Rect();

	private int iconSize;
	private int buttonSize;
	private int rippleRadius;

	private int spacing;

	public FLauncherSelectorDelegate(KeymapPopupView popupView) {
		super(popupView);
	}

	@Override
	public boolean isInteractive() {
		return true;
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
	protected void initPaints() {
		// updateLayout reads fingerBitmap's size, so this must have run before it.
		fingerBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.ophint_finger);
		Bitmap temp = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.ophint_arrow1);
		Matrix matrix = new Matrix();
		matrix.postRotate(-90);
		// The arrow is turned -90 degrees, a quarter turn; the filter flag smooths the rotated
		// pixels.
		arrowBitmap3 = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
		paint = new ImeBasePaint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void releaseResources() {
		fingerBitmap = null;
		arrowBitmap3 = null;
		paint = null;
		rects = null;
		stageFlags = null;

	}

	@Override
	protected void initSizes() {
		// Restarts at stage 0 with a fresh startTime; stage 0 has no entry work, so rects need not
		// exist yet.
		setStage((byte) 0);
		// Density-independent sizes scaled to pixels, e.g. 14 at density 3 gives 42; the casts
		// truncate.
		candTextSize = (int) (14.0f * Global.getDensity());
		buttonSize = (int) (50.0f * Global.getDensity());
		spacing = (int) (14.0f * Global.getDensity());

		iconSize = (int) (32.0f * Global.getDensity());
		softMaskHeight = (int)(28.0f * Global.getDensity());
		rippleRadius = (int)(10.0f * Global.getDensity());

		// keymapState may be null; the state is only set when it exists.
		if (inputHandler.imeService.keymapState != null) {
			inputHandler.imeService.keymapState.setStateFlag((byte) 6, true);
		}
	}

	@Override
	protected void updateLayout() {
		rects = new Rect[11];
		for (int i = 0; i < rects.length; i++) {
			rects[i] = new Rect();
		}
		// Slot 1 becomes the candidate view's icon rect; drawContent adds rects[2].top to its
		// vertical coordinates.
		rects[1] = imeService.candidateView.getIconRect();
		stageFlags = new byte[11];
		stageFlags[3] = 1;
		stageFlags[4] = 1;
		stageFlags[7] = 1;

		rects[10].set(0, 0, fingerBitmap.getWidth(), fingerBitmap.getHeight());
	}

	@Override
	protected int computeArrowTop(int t) {
		return 0;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// rects is null before updateLayout and after releaseResources, so nothing is drawn then.
		if (rects == null)
			return;
		// Recomputed every frame, and before isPlaying, so setStage(6), which reads rects[2], sees
		// current values.
		int t = Global.screenHeight - Global.keyboardHeight - Global.topOffset - arrowOffset;
		rects[2].set(0, t, Global.screenWidth, Global.screenHeight);

		switch (stage) {
		case 0:
		case 1:
		case 2:
			rects[0].left = rects[1].left;
			rects[0].top = rects[1].top + rects[2].top;
			rects[0].right = rects[1].right;
			rects[0].bottom = rects[0].top + rects[1].height();
			canvas.clipRect(rects[0], Region.Op.DIFFERENCE);
			break;
		case 3:
		case 4:
		case 5:
			// Later stages cut only an iconSize square centred in the quarter of the icon rect
			// right of its centre; e.g. centerX 200, width 400, iconSize 32 gives left 200 + (100
			// - 32) / 2 = 234, right 266.
			rects[0].left = rects[1].centerX()
					+ (((rects[1].width() / 4) - iconSize) >> 1);
			rects[0].right = rects[0].left + iconSize;
			rects[0].top = rects[2].top + rects[1].top
					+ ((rects[1].height() - iconSize) >> 1);
			rects[0].bottom = rects[0].top + iconSize;
			canvas.clipRect(rects[0], Region.Op.DIFFERENCE);
			break;
		case 6:
			rects[0].left = rects[1].centerX()
					+ (((rects[1].width() / 4) - iconSize) >> 1);
			rects[0].right = rects[0].left + iconSize;
			rects[0].top = rects[2].top + rects[1].top
					+ ((rects[1].height() - iconSize) >> 1);
			rects[0].bottom = rects[0].top + iconSize;
			canvas.clipRect(rects[0], Region.Op.DIFFERENCE);
			break;
		}
		paint.setColor(0xCC000000);
		canvas.clipRect(rects[2], Region.Op.REPLACE);
		// arrowRect is the same square as rects[0] in stages 3 to 6; in stage 6 it is the tap
		// target.
		arrowRect.left = rects[1].centerX()
				+ (((rects[1].width() / 4) - iconSize) >> 1);
		arrowRect.right = arrowRect.left + iconSize;
		arrowRect.top = rects[2].top + rects[1].top
				+ ((rects[1].height() - iconSize) >> 1);
		arrowRect.bottom = arrowRect.top + iconSize;
		switch (stage) {
		case 0:
		case 1:
		case 2:
			break;
		case 3:
			drawSelfDesign(canvas);
			break;
		case 4:
		case 5:
			drawSelfDesign(canvas);
			drawRipple(canvas);
			break;
		case 6:
			drawSelfDesign(canvas);
			break;
		}
		if (isPlaying()) {
			popupView.postInvalidate();
		}
	}

	/**
	 * Returns false only in stage 6; otherwise it advances once elapsed time reaches the stage's
	 * duration, e.g. stage 4 after 1000 ms, and still returns true so one more frame is drawn.
	 */
	private final boolean isPlaying() {
		switch (stage) {
		case 6:
			return false;
		}
		if (System.currentTimeMillis() - startTime >= stageDurations[stage]) {
			setStage((byte) (stage + 1));
		}
		return true;
	}

	/**
	 * Stage 1 switches the candidate bar to pending menu mode 2 and refreshes it; stage 6 computes
	 * the button layout.
	 */
	private final void setStage(byte stage) {
		this.stage = stage;
		startTime = System.currentTimeMillis();
		switch (this.stage) {
		case 1:
			CandHandler.pendingMenuMode = 2;
			Global.candRefreshType = 1;
			imeService.candidateView.update();
			break;
		case 6:
			// Four buttonSize squares with three 20dp gaps, centred; at density 1 on a 720 px
			// screen, width is 50 * 4 + 20 * 3 = 260 and left is 230.
			final int buttonPadding = (int) (20.0f * Global.getDensity());
			final int width = buttonSize * 4 + buttonPadding * 3;
			int left = (Global.screenWidth - width) >> 1;
			rects[8].left = left;
			rects[8].right = Global.screenWidth - left;
			rects[8].top = rects[2].top + softMaskHeight;
			rects[8].bottom = Global.screenHeight - softMaskHeight;
			// Vertical space left after one button, the text line and a 32dp allowance.
			int dY = rects[8].height() - buttonSize - candTextSize - (int)(Global.getDensity() * 32);
			int top = rects[8].top;
			// Too short a panel falls back to the keyboard-area top and regains both insets, since
			// rects[2].height() - rects[8].height() is twice softMaskHeight; still negative means
			// no gaps.
			if (dY < 0) {
				top = rects[2].top;
				dY += rects[2].height() - rects[8].height() - 0;
				if (dY < 0)
					dY = 0;
			}
			// split the free space into sixteenths, rounding to the nearest
			int remainder = dY & 0xf;
			// e.g. dY 100: remainder 4, so 100 >> 4 = 6; dY 104 has remainder 8 and rounds up to
			// 7.
			dY >>= 4;
			if (remainder > 7) {
				dY++;
			}
			// Gaps of 3, 4 and 7 units go above the text line, between it and the buttons, and
			// below the buttons.
			top += dY * 3;
			rects[9].left = 0;
			rects[9].right = 1;
			rects[9].top = top;
			rects[9].bottom = rects[9].top + candTextSize;
			top = rects[9].bottom + dY * 4;
			for (int i = 3; i < 7; i++) {
				rects[i].left = left;
				rects[i].right = rects[i].left + buttonSize;
				left = rects[i].right + buttonPadding;
				rects[i].top = top;
				rects[i].bottom = rects[i].top + buttonSize;
			}
			top = rects[3].bottom + dY * 7;
			final int textWidth = (int) (126.0f * Global.getDensity());
			rects[7].left = rects[8].centerX() - (textWidth >> 1);
			rects[7].right = rects[8].centerX() + (textWidth >> 1);
			rects[7].top = top;
			rects[7].bottom = rects[7].top + (int) (32.0f * Global.getDensity());
			break;
		}
	}

	@Override
	protected void onTouchDownAt(int x, int y) {
		switch (stage) {
		case 6:
			popupView.postInvalidate();
			break;
		}
	}

	@Override
	protected void onTouchMoveAt(int x, int y) {
		switch (stage) {
		case 6:
			popupView.postInvalidate();
			break;
		}
	}

	@Override
	protected void onTouchUpAt(int x, int y) {
		switch (stage) {
		case 6:
			// In stage 6 a tap on the icon square sends key 100 and sets option flag 2480 with the
			// popup left open; any other tap sets pending menu mode 1, dismisses and clears the
			// flag.
			if (leftRect.contains(x, y) || arrowRect.contains(x, y)) {
				Global.imeService.inputEventHandler.handleKey(100);
				Global.option.setFlag(2480, true);
			} else if (rects[7].contains(x, y)) {
				CandHandler.pendingMenuMode = 1;
				Global.candRefreshType = 1;
				popupView.dismiss();
				popupView.postInvalidate();
				Global.option.setFlag(2480, false);
			} else {
				CandHandler.pendingMenuMode = 1;
				Global.candRefreshType = 1;
				popupView.dismiss();
				popupView.postInvalidate();
				Global.option.setFlag(2480, false);
			}
			break;
		// Before stage 6, any touch-up ends the hint the same way.
		default:
			CandHandler.pendingMenuMode = 1;
			Global.candRefreshType = 1;
			popupView.dismiss();
			popupView.postInvalidate();
			Global.option.setFlag(2480, false);
			break;
		}
	}

	private final void drawSelfDesign(Canvas canvas) {
		Paint mPaint = new ImeBasePaint();
		getElapsedTime();
		String str = imeService.getResources().getString(
				R.string.flaunch_self_design_text);
		Bitmap mBackGround = BitmapFactory.decodeResource(
				imeService.getResources(), R.drawable.flauncher_back);
		
		NinePatch mPatch = new NinePatch(
				mBackGround,
				mBackGround.getNinePatchChunk(),
				null);
		// Label half-width is candTextSize times (length / 2 + 0.5) with integer division; 6
		// characters at size 14 give 49, so 98 px wide and one icon-rect height tall, just below
		// the icon.
		RectF textRect = new RectF(
				rects[0].centerX() - (int)(candTextSize * (str.length() / 2 + 0.5)),
				rects[1].bottom + rects[2].top,
				rects[0].centerX()+ (int)( candTextSize * (str.length() / 2 + 0.5)),
				rects[1].bottom + rects[2].top + rects[1].height());
		mPatch.draw(canvas, textRect);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(candTextSize);
		mPaint.setAntiAlias(true);
		canvas.drawText(str, 
				rects[0].centerX() - (candTextSize * (str.length() / 2 + 1)) + rects[1].height()/2,
				rects[1].bottom + rects[2].top  + rects[1].height() * 5 / 8, 
				mPaint );
		Bitmap mArrow = BitmapFactory.decodeResource(
				imeService.getResources(), R.drawable.flaunch_ani_arrow);
		// The arrow is centred on rects[0] with its bottom on the icon rect's bottom edge.
		canvas.drawBitmap(
				mArrow, 
				null, 
				new Rect(
						rects[0].centerX() - mArrow.getWidth() / 2,
						rects[1].bottom - mArrow.getHeight() + rects[2].top,
						rects[0].centerX() + mArrow.getWidth() / 2, 
						rects[1].bottom+ rects[2].top), mPaint);
	}

	private final void drawRipple(Canvas canvas) {
		int elapseTime = getElapsedTime();

		boolean bFlag = false;
		// Shown for 0 to 400 ms and 600 to 1000 ms; stage 4 (1000 ms) shows both pulses whole,
		// stage 5 (800 ms) ends 200 ms into the second.
		if ((elapseTime > 0) && (elapseTime < 400))
			bFlag = true;
		if ((elapseTime > 600) && (elapseTime < 1000))
			bFlag = true;
		if (!bFlag)
			return;

		int mRadius = rippleRadius;

		paint.setColor(0xFF4392DB);
		// Set after setColor, which replaces alpha with the colour's own; 255 / 3 gives 85.
		paint.setAlpha(255 / 3);
		canvas.drawCircle(rects[0].centerX(), rects[0].centerY(), mRadius,
				paint);
	}

	private final int getElapsedTime() {
		// Clamped to 0..stageDurations[4] (1000), so a clock set backwards yields 0.
		int elapseTime = (int) (System.currentTimeMillis() - startTime);
		if (elapseTime < 0) {
			elapseTime = 0;
		} else if (elapseTime > stageDurations[4]) {
			elapseTime = stageDurations[4];
		}
		return elapseTime;
	}
}
