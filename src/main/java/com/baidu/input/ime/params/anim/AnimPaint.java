/*
 * Paint whose setAlpha and setColor scale the new alpha by the alpha already on the paint, with
 * raw variants that set values unscaled.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Color;
import android.graphics.Paint;

public class AnimPaint extends Paint {
	private boolean alphaApplied = true;

	@Override
    public void setAlpha(int alpha) {
		// Multiplies by the current alpha: a paint at 128 given 128 ends at 64, and given 255
		// stays at 128.
		super.setAlpha(getAlpha() * alpha / 255);
	}

	public void setAlphaRaw(int alpha) {
		super.setAlpha(alpha);
	}

	@Override
    public void setColor(int color) {
		// After setColorRaw this call is ignored until resetColorMode; otherwise, with paint alpha
		// 128, an opaque color is stored with alpha 128.
		if (alphaApplied)
			super.setColor(Color.argb(Color.alpha(color) * getAlpha() / 255,
						Color.red(color), Color.green(color), Color.blue(color)));
	}

	public void setColorRaw(int color) {
		super.setColor(color);
		alphaApplied = false;
	}

	public void resetColorMode() {
		alphaApplied = true;
	}
}
