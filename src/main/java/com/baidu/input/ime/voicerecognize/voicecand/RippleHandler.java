/*
 * Animates expanding, fading circles for a host view. The constructor turns the builder settings
 * into each ripple's travel time, the delay between ripple launches and the fade lengths.
 * startAnimation runs one linear ValueAnimator whose value equals elapsed milliseconds. On each
 * tick, ripples whose launch time has passed move from the idle pool to the active list, ripples
 * past their travel time are deactivated, and each active ripple gets a radius and alpha from its
 * own elapsed time before the view is invalidated. draw paints only while the animator has not
 * ended.
 */
package com.baidu.input.ime.voicerecognize.voicecand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RippleHandler {

	private boolean animating;

	public boolean isAnimating() {
		return animating;
	}

	private final View view;
	private final Rect bounds;

	private Paint paint = new Paint();

	public void draw(Canvas canvas) {
		if (animating) {
			for (Ripple ripple : activeRipples) {
				ripple.draw(canvas, paint);
			}
		}
	}

	/**
	 * One circle with its own radius and alpha. The handler reuses its draw paint for every
	 * circle, changing only the alpha.
	 */
	class Ripple {

		private boolean active = false;
		private float radius = 0.f;
		private int alpha = 255;

		public void activate() {
			active = true;
			radius = 0.f;
			alpha = 255;
		}

		public void deactivate() {
			active = false;
		}

		public boolean isActive() {
			return active;
		}

		public void setRadius(float radius) {
			this.radius = radius;
		}

		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		public void draw(Canvas canvas, Paint paint) {
			paint.setAlpha(alpha);
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
	}

	private final int minRadius;
	private final int maxRadius;
	private final int travelFrames;
	private final float expandStep;
	private final int frameDelay;
	private final int totalDuration;
	private int alpha = 255;
	private int rippleCount;
	private int fadeInLength = 0;
	private int fadeOutLength = 0;

	private ValueAnimator animator;
	private float centerX;
	private float centerY;
	private List<Ripple> activeRipples = new ArrayList<Ripple>();
	private List<Ripple> idleRipples;

	/**
	 * Example: speed 200 px/s becomes 0.2 px/ms. With bounds 100x60 and no max radius, maxRadius
	 * is 100, so travelFrames = 100 / 0.2 = 500 ms. Frequency 2 gives frameDelay 500 ms, and 3
	 * ripples give totalDuration = 2 * 500 + 500 = 1500 ms.
	 */
	public RippleHandler(Builder builder) {
		this.view = builder.view;
		this.bounds = builder.bounds;
		this.expandStep = builder.speed;
		if (builder.minRadius == -1) {
			this.minRadius = 0;
		} else {
			this.minRadius = builder.minRadius;
		}
		if (builder.maxRadius == -1) {
			this.maxRadius = Math.max(bounds.height(), bounds.width());
		} else {
			this.maxRadius = builder.maxRadius;
		}
		this.travelFrames = (int) ((maxRadius - minRadius) / builder.speed);
		if (builder.frequency > 0) {
			this.frameDelay = (int) (1000.0f / builder.frequency);
		} else {
			this.frameDelay = 0;
		}
		this.totalDuration = (builder.rippleCount - 1) * frameDelay + travelFrames;
		this.rippleCount = builder.rippleCount;
		// The color's alpha channel becomes the peak alpha that the fades scale down from.
		alpha = Color.alpha(builder.color);
		// Fade sentinels: -1 fades over the whole travel time and -2 over half of it. Any other
		// value is taken as milliseconds.
		if (builder.fadeIn == -1) {
			this.fadeInLength = travelFrames;
		} else if (builder.fadeIn == -2) {
			this.fadeInLength = travelFrames >> 1;
		} else {
			this.fadeInLength = builder.fadeIn;
		}
		if (builder.fadeOut == -1) {
			this.fadeOutLength = travelFrames;
		} else if (builder.fadeOut == -2) {
			this.fadeOutLength = travelFrames >> 1;
		} else {
			this.fadeOutLength = builder.fadeOut;
		}

		// init paint
		paint.setColor(builder.color);
		paint.setStyle(builder.style);
		paint.setStrokeWidth(builder.strokeWidth);
		paint.setAntiAlias(true);

		idleRipples = new ArrayList<RippleHandler.Ripple>();
		for (int i = 0; i < builder.rippleCount; i++) {
			idleRipples.add(new Ripple());
		}
	}

	/**
	 * cancel ends the old animator, and its end listener sets animating to false, so animating is
	 * set to true only afterwards. The center is read here, so a later setBounds moves only the
	 * next run.
	 */
	public void startAnimation() {
		if (animator != null) {
			animator.cancel();
		}
		animating = true;
		centerX = bounds.centerX();
		centerY = bounds.centerY();
		activeRipples.clear();
		idleRipples.clear();
		for (int i = 0; i < rippleCount; i++) {
			idleRipples.add(new Ripple());
		}
		animator = ValueAnimator.ofInt(0, totalDuration);
		animator.setDuration(totalDuration);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				int time = (Integer) a.getAnimatedValue();
				updateRipples(time);
				for (int i = 0; i < activeRipples.size(); i++) {
					Ripple ripple = activeRipples.get(i);
					if (ripple.isActive()) {
						// Ripple i was launched about frameDelay * i ms in, and this offset turns
						// the shared clock into the ripple's own elapsed time.
						int rippleTime = time - frameDelay * i;
						applyRippleState(ripple, rippleTime);
					}
				}
				view.invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}

		});
		animator.start();
	}

	private void updateRipples(int time) {
		// Launches at most one ripple per tick, once time exceeds the active count times
		// frameDelay. With frameDelay 500, the second ripple starts on the first tick after 500
		// ms.
		if (activeRipples.size() * frameDelay < time) {
			if (idleRipples.size() > 0) {
				Ripple ripple = idleRipples.remove(0);
				ripple.activate();
				activeRipples.add(ripple);
			}
		}
		for (int i = 0; i < activeRipples.size(); i++) {
			// Finished ripples stay in the active list, so a ripple's index keeps matching its
			// launch slot for the time offset.
			if (time > frameDelay * i + travelFrames) {
				Ripple ripple = activeRipples.get(i);
				ripple.deactivate();
			}
		}
	}

	private void applyRippleState(Ripple ripple, int time) {
		// Example: with step 0.2, minRadius 0 and time 250, the radius is 50.
		ripple.setRadius(expandStep * time + minRadius);
		float fadeInPercent = 1.0f;
		if (time < fadeInLength) {
			fadeInPercent = ((float) time) / ((float) fadeInLength);
		}
		float fadeOutPercent = 1.0f;
		// Example: with travelFrames 500, fadeOutLength 250 and time 400, the factor is 100 / 250
		// = 0.4, giving alpha 102 from a peak of 255 if the fade-in has finished.
		if ((travelFrames - time) < fadeOutLength) {
			fadeOutPercent =
					((float) (travelFrames - time)) / ((float) fadeOutLength);
		}
		ripple.setAlpha((int) (fadeInPercent * alpha * fadeOutPercent));
	}

	/**
	 * end jumps to the final value and fires onAnimationEnd, so animating becomes false and draw
	 * stops painting.
	 */
	public void stopAnimation() {
		if (animator != null) {
			animator.end();
		}
	}

	/**
	 * Only the center of the next run follows new bounds. The radii and timings were fixed at
	 * construction.
	 */
	public void setBounds(int left, int top, int right, int bottom) {
		this.bounds.set(left, top, right, bottom);
	}

	public static class Builder {

		private int color;
		private float speed;
		private Paint.Style style;
		private int strokeWidth;
		private int rippleCount;
		private float frequency;
		/**
		 * -1 means derive the value: 0 for the minimum, and the larger bounds side for the
		 * maximum.
		 */
		private int minRadius = -1;
		private int maxRadius = -1;
		private Rect bounds = new Rect();
		private int fadeIn;
		private int fadeOut;
		private View view;

		public Builder() {

		}

		public Builder setColor(int color) {
			this.color = color;
			return this;
		}

		public Builder setSpeed(int speed) {
			this.speed = speed / 1000.0f;  // convert to pixels per millisecond.
			return this;
		}

		public Builder setStyle(Paint.Style style) {
			this.style = style;
			return this;
		}

		public Builder setStrokeWidth(int strokeWidth) {
			this.strokeWidth = strokeWidth;
			return this;
		}

		public Builder setFadeIn(int fadeIn) {
			this.fadeIn = fadeIn;
			return this;
		}

		public Builder setFadeOut(int fadeOut) {
			this.fadeOut = fadeOut;
			return this;
		}

		public Builder setRippleCount(int count) {
			this.rippleCount = count;
			return this;
		}

		/**
		 * Ripple launches per second; the constructor turns it into a delay in milliseconds, and a
		 * value of 0 or less gives no delay.
		 */
		public Builder setFrequency(float frequency) {
			this.frequency = frequency;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setBounds(int left, int top, int right, int bottom) {
			this.bounds.set(left, top, right, bottom);
			return this;
		}

		public Builder setMinRadius(int radius) {
			this.minRadius = radius;
			return this;
		}

		public Builder setMaxRadius(int radius) {
			this.maxRadius = radius;
			return this;
		}

		public RippleHandler build() {
			return new RippleHandler(this);
		}

	}

}
