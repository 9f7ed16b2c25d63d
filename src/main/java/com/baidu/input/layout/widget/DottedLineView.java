/*
 * Draws one horizontal dashed line along the top padding edge, from the left padding to the
 * measured width minus the right padding. Dash length, gap, stroke width and color default to 3
 * px, 3 px, 1 px and light grey. The attribute constructors override them from the dottedline
 * styleable; the one-argument constructor keeps the defaults.
 */
package com.baidu.input.layout.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;

/**
 * a dotted line view.
 *
 */
@SuppressLint("DrawAllocation")
public class DottedLineView extends View {


    private float dashOff = 3;

    private float dashOn = 3;

    private float strokeWidth = 1;

    private int lineColor = Color.parseColor("#cfcfcf");

    public DottedLineView(Context context) {
        super(context);
    }

    public DottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public DottedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray to = context.obtainStyledAttributes(attrs,
                R.styleable.dottedline);
        // Only attributes actually set in the XML are visited, so unset ones keep the field
        // defaults.
        int n = to.getIndexCount();
        for (int i = 0; i < n; i++) {
            int index = to.getIndex(i);
            initAttr(index, to);
        }
        to.recycle();
    }

    /**
     * The indices are positions within the dottedline styleable: 0 is color, 1 dash length, 2 gap
     * and 3 stroke width. Any other index is ignored.
     */
    public void initAttr(int index, TypedArray to) {
        if (index == 2) {
            dashOff = to.getDimension(index, dashOff);
        } else if (index == 3) {
            strokeWidth = to.getDimension(index, strokeWidth);
        } else if (index == 1) {
            dashOn = to.getDimension(index, dashOn);
        } else if (index == 0) {
            lineColor = to.getColor(index, lineColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new ImeBasePaint(Paint.DEV_KERN_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The interval array alternates on and off lengths from phase 0, so the line starts with a
        // dash. With the defaults that is a 3 px dash and a 3 px gap, repeating every 6 px.
        paint.setPathEffect(new DashPathEffect(new float[]{dashOn, dashOff}, 0));
        paint.setColor(lineColor);
        canvas.drawLine(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getPaddingTop(),
                paint);
    }

}
