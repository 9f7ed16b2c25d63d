package com.baidu.input.emotion.type.ar.armake.turboimageview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * A line of text on the record view, white with a dark outline.
 */
public class TextObject extends MultiTouchObject {

    private static final float TEXT_SIZE_SP = 24f;
    private static final float STROKE_DP = 2f;

    private final String text;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextObject(String text, Resources resources) {
        this.text = text == null ? "" : text;
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, resources.getDisplayMetrics());
        fillPaint.setTextSize(size);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setTextSize(size);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_DP,
                resources.getDisplayMetrics()));
    }

    public TextObject(TextObject other) {
        super(other);
        this.text = other.text;
        fillPaint.set(other.fillPaint);
        strokePaint.set(other.strokePaint);
    }

    @Override
    public int getWidth() {
        return (int) Math.ceil(strokePaint.measureText(text) + strokePaint.getStrokeWidth());
    }

    @Override
    public int getHeight() {
        Paint.FontMetrics metrics = strokePaint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent + strokePaint.getStrokeWidth());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float x = strokePaint.getStrokeWidth() / 2;
        float y = strokePaint.getStrokeWidth() / 2 - strokePaint.getFontMetrics().ascent;
        canvas.drawText(text, x, y, strokePaint);
        canvas.drawText(text, x, y, fillPaint);
    }
}
