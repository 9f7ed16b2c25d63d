/*
 * A VideoView whose measured size is always the size carried by the parent's measure specs,
 * whatever the video's own dimensions.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class ImeVideoView extends VideoView {

    public ImeVideoView(Context context) {
        super(context);
    }

    public ImeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Each axis is sized from its own spec through getSize, independently of the other axis.
        int width = getSize(widthMeasureSpec);
        int height = getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 描述:获取尺寸
     */
    private int getSize(int measureSpec) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        // EXACTLY, AT_MOST and UNSPECIFIED all return the spec size, so a wrap_content view fills
        // all the space the parent offers and never shrinks to the video.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = specSize;
            } else {
                result = specSize;
            }
        }
        return result;
    }
}
