/*
 * Draws a translucent dark mask over the whole view, leaving a clear rectangle in the centre with
 * a width-to-height ratio of 85.6:54. The rectangle gets a white outline and an L-shaped mark
 * inside each corner. Side paddings and corner length come from layout attributes in dp.
 * `onSizeChanged` computes all geometry and paints, and `onDraw` draws nothing until that has
 * happened.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.pub.SysInfo;

public class RectCoverView extends View {

    /**
     * These defaults are replaced in the three-argument constructor by attribute values converted
     * from dp to pixels.
     */
    private int mLeftPadding = 40;
    private int mRightPadding = 40;

    private int rectLeft;
    private int rectTop;
    private int rectRight;
    private int rectBottom;
    /**
     * Stroke width in pixels; the corner marks are also inset from the outline by this amount.
     */
    private int strokeWidth = 3;

    /**
     * Stays false until the first size change, so `onDraw` never uses unset rects or paints.
     */
    private boolean initialized = false;

    private Paint mLinePaint;
    private Paint maskPaint;

    private Rect topMask;
    private Rect bottomMask;
    private Rect leftMask;
    private Rect rightMask;
    private int cornerLength;

    public RectCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the attributes by index (0 left padding, 1 right padding, 2 corner length),
        // defaulting to 40, 40 and 20, each treated as dp.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RectCoverView);
        mLeftPadding = SysInfo.dip2px(getContext(), ta.getInt(0,
                40));
        mRightPadding = SysInfo.dip2px(getContext(),
                ta.getInt(1, 40));
        cornerLength = SysInfo.dip2px(getContext(),
                ta.getInt(2, 20));
        ta.recycle();
    }

    public RectCoverView(Context context) {
        // Every constructor ends in the three-argument one, with a null attribute set and a
        // defStyle of 0.
        this(context, null);
    }

    public RectCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init();
    }

    private void init() {
        // Example: width 1080 with 120 px paddings gives `rectWidth` 840 and `rectHeight` 840 * 54
        // / 85.6 = 529.9, truncated to 529.
        int rectWidth = getWidth() - (mLeftPadding + mRightPadding);
        int rectHeight = (int) (rectWidth * 54 / 85.6);
        // Centres vertically, e.g. a height of 1920 gives `rectTop` 960 - 264 = 696.
        rectTop = getMeasuredHeight() / 2 - rectHeight / 2;
        rectLeft = (getMeasuredWidth() - rectWidth) / 2;
        rectBottom = rectTop + rectHeight;
        rectRight = rectLeft + rectWidth;

        // The four masks tile everything outside the window without overlapping: top and bottom
        // span the full width, while left and right cover only the window's height.
        topMask = new Rect(0, 0, getMeasuredWidth(), rectTop);
        leftMask = new Rect(0, rectTop, rectLeft, rectBottom);
        rightMask = new Rect(rectRight, rectTop, getMeasuredWidth(), rectBottom);
        bottomMask = new Rect(0, rectBottom, getMeasuredWidth(), getMeasuredHeight());

        // Paints are rebuilt on every size change.
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(strokeWidth);
        mLinePaint.setAlpha(0xFF);

        maskPaint = new Paint();
        // Black with alpha 0xA0, so the content behind still shows dimly.
        maskPaint.setColor(0xA0000000);

        initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initialized) {
            // draw black mask
            canvas.drawRect(bottomMask, maskPaint);
            canvas.drawRect(leftMask, maskPaint);
            canvas.drawRect(topMask, maskPaint);
            canvas.drawRect(rightMask, maskPaint);

            // draw rectangle
            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mLinePaint);

            // draw four corner
            // left top lines
            canvas.drawLine(rectLeft + strokeWidth, rectTop + strokeWidth - 2,
                    rectLeft + strokeWidth,
                    rectTop + strokeWidth + cornerLength, mLinePaint);
            // Horizontal arm of the top-left mark along y = `rectTop` + `strokeWidth`; together
            // with the vertical arm above it, it forms an L with arms about `cornerLength` long
            // inside the outline.
            canvas.drawLine(rectLeft + strokeWidth + 2, rectTop + strokeWidth,
                    rectLeft + cornerLength + strokeWidth,
                    rectTop + strokeWidth, mLinePaint);
            // left bottom lines
            canvas.drawLine(rectLeft + strokeWidth, rectBottom - strokeWidth + 2,
                    rectLeft + strokeWidth,
                    rectBottom - cornerLength - strokeWidth, mLinePaint);
            // Horizontal arm of the bottom-left mark, mirrored to sit `strokeWidth` above the
            // bottom edge.
            canvas.drawLine(rectLeft + strokeWidth, rectBottom - strokeWidth,
                    rectLeft + cornerLength + strokeWidth,
                    rectBottom - strokeWidth, mLinePaint);
            // right top lines
            canvas.drawLine(rectRight - strokeWidth, rectTop + strokeWidth - 2, rectRight
                    - strokeWidth,
                    rectTop + cornerLength + strokeWidth, mLinePaint);
            // Horizontal arm of the top-right mark, running leftward from the right edge.
            canvas.drawLine(rectRight - strokeWidth - 2, rectTop + strokeWidth,
                    rectRight - cornerLength - strokeWidth,
                    rectTop + strokeWidth, mLinePaint);
            // right bottom lines
            canvas.drawLine(rectRight - strokeWidth, rectBottom - strokeWidth, rectRight
                    - strokeWidth,
                    rectBottom - cornerLength - strokeWidth, mLinePaint);
            // Horizontal arm of the bottom-right mark, running leftward along the bottom edge.
            canvas.drawLine(rectRight - strokeWidth + 2, rectBottom - strokeWidth,
                    rectRight - cornerLength - strokeWidth,
                    rectBottom - strokeWidth, mLinePaint);
        }
    }
}
