package com.baidu.input.ime.render.developer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.input.ime.params.KeyParam;

/**
 * Developer switch that outlines every drawn key: red for its touch area, blue for the area it
 * is drawn in.
 */
public final class DevHotSpot {
    private static final DevHotSpot INSTANCE = new DevHotSpot();

    private final Paint paint = new Paint();
    private volatile boolean enabled;

    private DevHotSpot() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
    }

    public static DevHotSpot getInstance() {
        return INSTANCE;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public void drawKey(Canvas canvas, KeyParam key) {
        if (!enabled || key == null) {
            return;
        }
        paint.setColor(Color.RED);
        canvas.drawRect(key.hitBounds, paint);
        if (key.drawRect != null) {
            paint.setColor(Color.BLUE);
            canvas.drawRect(key.drawRect, paint);
        }
    }
}
