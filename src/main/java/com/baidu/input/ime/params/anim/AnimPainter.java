/*
 * Callback that draws one animated target with the prepared paint and its current AnimArgs.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface AnimPainter {
	public void paint(Canvas canvas, Paint paint, AnimArgs args);
}
