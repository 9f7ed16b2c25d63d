/*
 * Base for animation parameters: it holds timing (base duration, repeat count, reverse flag,
 * delay, interpolator) and turns an overall progress ratio into the ratio that transform applies
 * to AnimArgs. update resets the args, caps the ratio at 1, maps it through delay, repeat and
 * reverse, runs the interpolator, and then calls transform. createParam maps a type byte to a
 * subclass. createCombo builds a compound param whose children get start and end timings as
 * fractions of the longest end time. Interpolators are cached in a static array shared by all
 * params.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.baidu.input.ime.params.anim.param.AlphaAnimParam;
import com.baidu.input.ime.params.anim.param.CanvasScaleAnimParam;
import com.baidu.input.ime.params.anim.param.ColorAnimParam;
import com.baidu.input.ime.params.anim.param.CompoAnimParam;
import com.baidu.input.ime.params.anim.param.RotateThreeDAnimParam;
import com.baidu.input.ime.params.anim.param.RotationAnimParam;
import com.baidu.input.ime.params.anim.param.SaleAnimParam;
import com.baidu.input.ime.params.anim.param.TranslateAnimParam;

public abstract class AnimParam implements IAnimParam {
	/**
	 * Created on first use with one slot per interpolator type 0 to 4.
	 */
	private static Interpolator[] interpolators = null;
	private Interpolator mInterpolator;
	protected byte type = 0;
	public byte paramType = -1;
	private int repeatCount = 1;
	private byte reverse = 0;
	private byte rangeIndex = 0;
	private int delay = 0;
	private int baseDuration;
	private float delayRatio = 0.0f;
	/**
	 * Cached total; getDuration computes it only while it is 0, so timing setters called after the
	 * first nonzero result no longer change it.
	 */
	private int duration = 0;
	public byte flags = 0;		// bit mask; 0x02, 0x10 and 0x20 need the canvas matrix
	protected byte group = 0;
	private boolean enabled = true;

	public AnimParam(byte type) {
		paramType = type;
	}

	@Override
    public void setVisible(boolean enabled) {
		this.enabled = enabled;
	}
	// might be changed by event
	public boolean isEnabled() {
		return enabled;
	}

	public void update(float ratio, AnimRange range, AnimArgs args) {
		update(ratio, range, args, true);
	}

	public void update(float ratio, AnimRange range, AnimArgs args,
				boolean needReset) {
		if (needReset)
			args.reset();
		// Only the upper end is capped; a negative ratio is passed on as is.
		if (ratio > 1.0f) ratio = 1.0f;
		ratio = interpolate(ratio);
		transform(ratio, range, args);
	}

	public abstract AnimRange createRange();

	public abstract void initRange(AnimRange range);

	public abstract void transform(float ratio, AnimRange range, AnimArgs args);

	public void mapBounds(Rect bounds, Rect currentBounds) {
		// Flags exactly 1 copies the bounds; every other value goes through computeDirtyRect with
		// scale 1 and offset 0, which in this class also copies.
		if (flags == 1) {
			currentBounds.set(bounds);
		} else {
			float scale = getScale(rangeIndex);
			computeDirtyRect(getOffset(rangeIndex), scale, bounds, currentBounds);
		}
	}

	public void computeDirtyRect(float offset, float scale, Rect bounds, Rect out) {
		out.set(bounds);
	}

	@Override
    public int getDuration() {
		// Example: base 200, repeat 2, reverse 1 and delay 100 give 400, then 800, then 900, and
		// delayRatio 100/900, about 0.11. delayRatio is set only here, so getDuration must run
		// before update for the delay to take effect.
		if (duration == 0) {
			duration = baseDuration * repeatCount;
			if (reverse == 1)
				duration *= 2;
			duration += delay;
			if (duration != 0)
				delayRatio = (float)delay / duration;
		}
		return duration;
	}

	public boolean needsCanvasTransform() {
		// True when any of the bits 0x02, 0x10 or 0x20 is set.
		return (flags & 2) != 0 || (flags & 0x10) != 0 || (flags & 0x20) != 0;
	}

	@Override
    public int getType() {
		return 0;
	}

	public boolean isValid() {
		return true;
	}

	public void applyProgress(float progress) {
	}

	public void setGroup(byte group) {
		this.group = group;
	}

	public void setRandomStart(RandomInt... randomValues) {
	}

	public void setRandomEnd(RandomInt... randomValues) {
	}

	public void setIntValues(int... values) {
	}

	public void setIntArray(int[] values) {
	}

	public void setChildTimings(AnimParam[] params, float[] startTimings, float[] endTimings) {
	}

	/**
	 * type must be 0 to 4: the cache is indexed before the switch, so any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Interpolator getInterpolator(byte type) {
		if (interpolators == null)
			interpolators = new Interpolator[5];
		Interpolator result;
		if (interpolators[type] != null)
			result = interpolators[type];
		else {
			switch (type) {
			case 0:
				result = new LinearInterpolator();
				break;
			case 1:
				result = new AccelerateInterpolator();
				break;
			case 2:
				result = new DecelerateInterpolator();
				break;
			case 3:
				result = new AccelerateDecelerateInterpolator();
				break;
			case 4:
				result = new BounceInterpolator();
				break;
			default:
				return null;
			}
			interpolators[type] = result;
		}
		return result;
	}

	private float getScale(byte rangeIndex) {
		return 1.0f;
	}

	private float getOffset(byte rangeIndex) {
		return 0.0f;
	}

	/**
	 * Example: delayRatio 0.2, repeat 2 and reverse 1 with t 0.5 give 0.3/0.8 = 0.375, then 0.75
	 * after the repeat, then 1.5 after doubling, which folds back to 0.5.
	 */
	protected final float normalizeTime(float t) {
		if (t <= delayRatio) {
			t = 0.0f;
		} else {
			t = (t - delayRatio) / (1.0f - delayRatio);
			// Skipping the modulo at exactly 1 makes the last frame end at 1 instead of wrapping
			// to 0.
			if (t < 1.0f && repeatCount > 1)		// t may equal 1
				t = (t * repeatCount) % 1.0f;
			if (reverse == 1) {
				if ((t *= 2) > 1.0f)
					t = 2.0f - t;
			}
		}
		return t;
	}

	protected float interpolate(float t) {
		t = normalizeTime(t);
		// Falls back to the linear interpolator when no type was set.
		if (mInterpolator == null)
			mInterpolator = getInterpolator((byte) 0);
		t = mInterpolator.getInterpolation(t);
		return t;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setReverse(byte value) {
		reverse = value;
	}

	public void setInterpolatorType(byte value) {
		mInterpolator = getInterpolator(value);
	}

	private void setType(byte type) {
		this.type = type;
	}

	public void setBaseDuration(int baseDuration) {
		this.baseDuration = baseDuration;
	}

	public void setDelay(int value) {
		delay = value;
	}

	public static AnimParam createParam(byte animType) {
		AnimParam result;
		switch (animType) {
		case 0:
			result = new AlphaAnimParam(animType);
			break;
		case 1:
			result = new RotationAnimParam(animType);
			break;
		case 2:
			result = new TranslateAnimParam(animType);
			break;
		case 3:
			result = new SaleAnimParam(animType);
			break;
		case 4:
			result = new CanvasScaleAnimParam(animType);
			break;
		case 5:
			result = new RotateThreeDAnimParam(animType);
			break;
		case 6:
			result = new ColorAnimParam(animType);
			break;
		case 7:
			result = new CompoAnimParam(animType);
			break;
		default:
			throw new IllegalArgumentException("cannot create AnimParam using invalid type!");
		}
		return result;
	}

	/**
	 * Returns null for null or empty params, a null first child, or, with two or more children, a
	 * comboType other than 0 or 1. Flags are ORed over all children. Example with type 1 and
	 * durations 300 and 200: starts 0 and 300, ends 300 and 500; divided by 500 they become 0, 0.6
	 * and 0.6, 1. With type 0 both start at 0, and the ends become 1 and about 0.67.
	 */
	public static AnimParam createCombo(byte comboType, AnimParam[] params) {
		if (params == null || params.length < 1)
			return null;
		int longestDuration;
		AnimParam result = null;
		int size = params.length;
		float[] startTimings = new float[size];
		float[] endTimings = new float[size];
		result = params[0] == null ? null : createParam((byte) 7);
		if (result != null) {
			result.setType(comboType);
			longestDuration = params[0].getDuration();
			result.flags = params[0].flags;
			startTimings[0] = 0.0f;
			endTimings[0] = params[0].getDuration();
			for (int i = 1; i < size; i++) {
				result.flags |= params[i].flags;
				switch (comboType) {
				case 0:	// all children start together
					startTimings[i] = startTimings[i - 1];
					endTimings[i] = startTimings[i - 1] + params[i].getDuration();
					break;
				case 1:	// each child starts when the previous one ends
					startTimings[i] = endTimings[i - 1] + 0;
					endTimings[i] = endTimings[i - 1] + params[i].getDuration();
					break;
				default:
					return null;
				}
				if (endTimings[i] > longestDuration)
					longestDuration = (int) endTimings[i];
			}
			for (int i = 0; i < size; i++) {
				startTimings[i] /= longestDuration;
				endTimings[i] /= longestDuration;
			}
			result.setChildTimings(params, startTimings, endTimings);
			result.setBaseDuration(longestDuration);
		}
		return result;
	}
}
