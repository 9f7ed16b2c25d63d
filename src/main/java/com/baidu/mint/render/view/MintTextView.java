/*
 * TextView that reports exactly the sizes in its MeasureSpecs instead of measuring its text, and
 * whose onLayout does nothing.
 */
package com.baidu.mint.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MintTextView extends TextView {


    public MintTextView(Context context) {
        super(context);
    }

    public MintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text's own width and height never affect the measured size; an UNSPECIFIED spec of
        // size 0 gives 0.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }
}
