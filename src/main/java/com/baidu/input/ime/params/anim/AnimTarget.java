/*
 * Runs one AnimParam against its own AnimArgs and draws the result through an AnimPainter, with
 * one static AnimPaint shared by all targets. onStart registers the target with its primary
 * manager and, if set, a secondary one. start records the start time and refills the range,
 * seekToTime turns elapsed time into progress, and setProgress passes it to the param, which
 * updates the args. draw then paints with the args' alpha, color and matrix. end jumps to the
 * final frame and notifies the listener.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.baidu.input.gif.AnimationListener;
import com.baidu.input.ime.params.AbsAnimTarget;

public class AnimTarget extends AbsAnimTarget {
	private byte managerType = 0;
	private byte secondaryManagerType = -1;
	private AnimArgs args = null;
	private Rect overrideBounds;
	private AnimPainter painter = null;
	private boolean running = false;
	private boolean started = false;
	private boolean completed = false;
	private long startTime;
	private AnimParam param;
	private AnimRange range;
	private AnimationListener animationListener;
	/**
	 * Created by the first constructor and cleared by clearSharedPaint; the next constructor
	 * recreates it, and draw needs it to exist.
	 */
	private static AnimPaint sharedPaint = null;

	public AnimTarget(AnimParam param, AnimArgs args) {
		this.param = param;
		// The range object is created once per target; initRange refills it on every start.
		range = param.createRange();
		this.args = args;
		if (sharedPaint == null) {
			initPaint();
		}
	}

	public AnimTarget(AnimParam param, Rect bounds) {
		this(param, new AnimArgs(bounds));
	}

	private void initPaint() {
		sharedPaint = new AnimPaint();
		sharedPaint.setTextAlign(Paint.Align.CENTER);
		sharedPaint.setStyle(Paint.Style.FILL);
		sharedPaint.setAntiAlias(true);
	}

	@Override
	public void setPainter(AnimPainter painter) {
		this.painter = painter;
	}

	public AnimArgs getArgs() {
		return args;
	}

	@Override
	public boolean addListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
		return true;
	}

	@Override
	public Rect getBounds() {
		return overrideBounds != null ? overrideBounds : args.bounds;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		args.set(left, top, right, bottom);
	}

	public void setOverrideBounds(Rect overrideBounds) {
		this.overrideBounds = overrideBounds;
	}

	public boolean isTimeUp(long now) {
		// Compares elapsed time, in the units of startTime, with the param's duration scaled by
		// the manager's duration scale.
		return (now - startTime) > param.getDuration() * ViewAnimManager.sDurationScale;
	}

	@Override
    protected void onStart() {
		// resolveManager creates reserved managers 0 to 4 on demand; any other id must already
		// exist in the factory's list.
		ViewAnimManager manager = AnimManagerFactory.resolveManager(managerType);
		if (manager != null)
			manager.addTarget(this);
		if (secondaryManagerType != -1) {
			manager = AnimManagerFactory.resolveManager(secondaryManagerType);
			if (manager != null)
				manager.addTarget(this);
		}
	}

	public void start(long time) {
		startTime = time;
		running = true;
		started = true;
		completed = false;
		// The range is refilled before the first update so that frame 0 uses fresh start and end
		// values.
		param.initRange(range);
		param.update(0f, range, args);
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public void reset() {
		running = false;
		started = false;
		completed = false;
		param.update(0f, range, args);
	}

	@Override
    protected void onRestart() {
		ViewAnimManager manager = AnimManagerFactory.resolveManager(managerType);
		if (manager != null)
			manager.restartTarget(this);
	}

	public void end() {
		running = false;
		completed = true;
		// The args reach the final frame before the listener is told.
		setProgress(1f);
		if (animationListener != null) {
			animationListener.onAnimationStep();
		}
	}

	@Override
	public void offset(int dx, int dy) {
		if (args.bounds != null) {
			args.bounds.offset(dx, dy);
			args.currentBounds.offset(dx, dy);
		}
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isCompleted() {
		return completed;
	}

	public void seekToTime(long now) {
		// Values above 1 are capped later by AnimParam.update.
		setProgress((now - startTime) / (param.getDuration() * ViewAnimManager.sDurationScale));
	}

	public void setProgress(float progress) {
		param.update(progress, range, args);
	}

	@Override
	public void draw(Canvas canvas) {
		if (painter != null) {
			// Raw alpha replaces the paint's alpha each frame, so painters' setAlpha calls scale
			// relative to args.alpha.
			sharedPaint.setAlphaRaw(args.alpha);
			// A raw color locks the paint's color, so painters' setColor calls are ignored until
			// resetColorMode runs after painting.
			if (args.isColorSet())
				sharedPaint.setColorRaw(args.getColor());
			if (args.matrix != null) {
				// save, concat and restore keep the matrix limited to this painter's drawing.
				canvas.save();
				canvas.concat(args.matrix);
			}
			painter.paint(canvas, sharedPaint, args);
			if (args.matrix != null)
				canvas.restore();
			sharedPaint.resetColorMode();
		}
	}

	public void computeBounds(Rect out) {
		if (param != null) {
			param.mapBounds(args.bounds, out);
		} else {
			out.setEmpty();
		}
	}

	public void computeDirtyBounds(Rect out) {
		if (param != null && args.bounds != null) {
			out.set(args.currentBounds);
			if (overrideBounds != null)
				out.union(overrideBounds);
			// When the param transforms the canvas, the area is mapped through the matrix; the
			// extra 1 on the right and bottom covers fractional edges that the int cast truncates.
			if (param.needsCanvasTransform() && args.matrix != null) {
				RectF transformed = new RectF(out);
				args.matrix.mapRect(transformed);
				out.set((int) transformed.left, (int) transformed.top, (int) transformed.right + 1, (int) transformed.bottom + 1);
			}
		} else {
			out.setEmpty();
		}
	}

	@Override
	public void drawStatic(Canvas canvas) {
		// A static draw shows the end state of the animation.
		setProgress(1f);
		if (canvas != null)
			draw(canvas);
	}

	@Override
	public boolean isEnabled() {
		return param.isEnabled();
	}

	@Override
	public void remove() {
		// Does nothing while the param is enabled; after setVisible(false) it marks the target
		// finished in both managers, looking them up without creating any.
		if (isEnabled())
			return;
		ViewAnimManager manager = AnimManagerFactory.getManager(managerType);
		if (manager != null)
			manager.markFinished(this);
		if (secondaryManagerType != -1) {
			manager = AnimManagerFactory.getManager(secondaryManagerType);
			if (manager != null)
				manager.markFinished(this);
		}
	}

	@Override
	public void setManagerType(byte type) {
		managerType = type;
	}

	public void setSecondaryManagerType(byte type) {
		secondaryManagerType = type;
	}

	public static void clearSharedPaint() {
		sharedPaint = null;
	}
}
