package com.baidu.input.emotion.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A download button drawn as a horizontal bar: idle it shows its hint, while downloading the
 * percentage, and when done a full bar.
 */
public class CustomProgressBar extends ProgressBar {

    private static final int STATE_IDLE = 101;
    private static final int STATE_DOWNLOADING = 102;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_IDLE;
    private String defaultHint = "";

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public void setDefaultHint(String hint) {
        defaultHint = hint == null ? "" : hint;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = state == STATE_DOWNLOADING ? (getProgress() * 100 / Math.max(getMax(), 1)) + "%"
                : state == STATE_IDLE ? defaultHint : "";
        if (!text.isEmpty()) {
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
    }
}
