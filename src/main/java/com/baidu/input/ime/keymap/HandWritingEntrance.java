package com.baidu.input.ime.keymap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.ImePref;
import com.baidu.input.pub.Global;

/**
 * The handwriting entrance button of the compose bar: its size, with the margin as its offset,
 * and its background.
 */
public final class HandWritingEntrance {
    private final Rect entranceRect = new Rect();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Rect getEntranceRect() {
        int margin = (int) (6 * Global.screenScale);
        entranceRect.set(margin, margin, margin + (int) (41.8 * Global.screenScale),
                margin + (int) (30.2 * Global.screenScale));
        return entranceRect;
    }

    /**
     * Fills the button, darker while pressed, and returns the colour for its label; 0 when the
     * entrance is switched off, so nothing is drawn.
     */
    public int drawEntrance(Canvas canvas, Paint textPaint, Rect rect, boolean pressed) {
        if (!ImePref.showHwEntrance) {
            return 0;
        }
        int color = textPaint.getColor();
        fillPaint.setColor(color);
        fillPaint.setAlpha(pressed ? 0x66 : 0x33);
        canvas.drawRect(rect, fillPaint);
        return color;
    }
}
