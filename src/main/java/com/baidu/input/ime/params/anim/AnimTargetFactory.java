/*
 * Picks the target class from the runtime type of the param: a frame target, a fake target, or an
 * AnimTarget for anything else; a null param gives null.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Rect;

import com.baidu.input.ime.params.AbsAnimTarget;

public class AnimTargetFactory {
	public static IAnimTarget createTarget(IAnimParam param, Rect bounds) {
        AbsAnimTarget target;
		if (param != null) {
			if (param instanceof FrameAnimParam) {
				target = new FrameAnimTarget((FrameAnimParam) param, bounds);
			} else if (param instanceof FakeAnimParam) {
				target = new FakeAnimTarget(param, bounds);
			} else {
				// Any other IAnimParam must be an AnimParam, or the cast throws
				// ClassCastException.
				target = new AnimTarget((AnimParam) param, bounds);
			}

        } else {
			target = null;
		}
		return target;
	}
}
