package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.baidu.input.acgfont.ImeTextView;

/**
 * 带圆形Node的TextView
 */

public class NodeTextView extends ImeTextView {

    private Paint paint;
    private boolean showNode = true;

    private int nodeColor;

    public NodeTextView(Context context, AttributeSet attributeSet,
            int defStyle) {
        super(context, attributeSet, defStyle);
        initView();
    }

    public NodeTextView(Context context) {
        this(context, null);
    }

    public NodeTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * nodeColor is still 0 here. onDraw applies the current color before drawing.
     */
    private void initView() {
        paint = new Paint();
        paint.setColor(nodeColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showNode) {

            paint.setColor(nodeColor);
            int value = getPaddingLeft();
            // The dot sits in the left padding, vertically centered, with radius one sixth of the
            // padding. For padding 36, it is centered 18 from the view's left edge with radius 6
            // (integer division).
            canvas.drawCircle(value / 2, getHeight() / 2, value / 6, paint);
        }
    }

    public void setShowNode(boolean showNode) {
        this.showNode = showNode;
        invalidate();
    }

    public void setNodeColor(int color) {
        this.nodeColor = color;
        invalidate();
    }

}
