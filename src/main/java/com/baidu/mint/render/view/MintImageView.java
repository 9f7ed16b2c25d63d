/*
 * Image view that stores a source string and a scale type for other code to read, and takes its
 * size straight from each MeasureSpec.
 */
package com.baidu.mint.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MintImageView extends ImageView {

    private String src;
    /**
     * Kept apart from ImageView's own scale type; setImageScale only updates this field and never
     * calls ImageView.setScaleType.
     */
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public MintImageView(Context context) {
        super(context);
    }

    public MintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec's size whatever its mode, so AT_MOST acts like EXACTLY and an UNSPECIFIED
        // spec of size 0 measures as 0.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    public String getSrc() {
        return this.src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public ScaleType getImageScale() {
        return scaleType;
    }

    public void setImageScale(ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
