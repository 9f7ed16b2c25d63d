/*
 * Draws a rounded underline under the TextView's text, two dp thick, in a color that follows the
 * view's drawable state. The colors come from the first attribute of the MaskIndicateView
 * styleable, and the stroke paint is set up once in init. onDraw picks the color for the current
 * state on every draw, so a state change takes effect on the next redraw.
 */
package com.baidu.input.ime.ocr.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.pub.SysInfo;

public class MaskIndicateView extends TextView {
    private Paint paint;
    private ColorStateList lineColors;

    public MaskIndicateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.MaskIndicateView);
        // Index 0 refers to the first attribute of the MaskIndicateView styleable array. The
        // TypedArray is recycled right after this read.
        this.lineColors = obtainStyledAttributes.getColorStateList(0);
        obtainStyledAttributes.recycle();
        init();
    }

    private void init() {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(SysInfo.dip2px(getContext(), 2.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When no state in the list matches, the fallback of 0 gives a fully transparent line.
        this.paint.setColor(this.lineColors.getColorForState(getDrawableState(), 0));
        // Underline along the bottom edge, inset by half the stroke width
        canvas.drawLine(this.paint.getStrokeWidth() / 2.0f, getHeight() - this.paint.getStrokeWidth(), getWidth() - (this.paint.getStrokeWidth() / 2.0f), getHeight() - this.paint.getStrokeWidth(), this.paint);
    }
}
