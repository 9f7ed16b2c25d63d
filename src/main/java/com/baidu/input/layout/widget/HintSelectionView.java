/*
 * Draws a centred horizontal row of markers, one per counted item. The marker at the selected
 * index uses the "on" drawable and size, and every other marker uses the "off" drawable and size.
 * setHint or the separate setters supply the drawables, sizes and gap, while setCount and
 * setSelection change what is shown and schedule a redraw. onMeasure and onDraw compute the same
 * row width, so the measured size matches the drawn row when the parent leaves the size
 * unspecified.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public final class HintSelectionView extends View {
    private Drawable drawableOn;
    private Drawable drawableOff;

    private int mCount = 0;
    private int selectedIndex = 0;

    /**
     * rectOn and rectOff only carry sizes anchored at the origin; onDraw moves them with offsetTo
     * for each marker, so their positions are overwritten every frame.
     */
    private Rect rectOn = new Rect();
    private Rect rectOff = new Rect();
    private Rect drawingRect = new Rect();

    private int space;

    public HintSelectionView(Context context) {
        super(context);
    }

    public HintSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * inter is the pixel gap placed between adjacent markers.
     */
    public void setHint(Drawable drawableOn, Drawable drawableOff,
            Rect rectOn, Rect rectOff, int inter) {
        this.drawableOn = drawableOn;
        this.drawableOff = drawableOff;
        setRectOn(rectOn);
        setRectOff(rectOff);
        this.space = inter;
    }

    public void setCount(int cnt) {
        mCount = cnt;
        // A layout pass is requested as well as a redraw because the measured width depends on the
        // count.
        requestLayout();
        postInvalidate();
    }

    public void setSelection(int idx) {
        // Only a redraw is needed because the row width does not depend on the selection; an index
        // outside 0..count-1 leaves every marker in the off state.
        selectedIndex = idx;
        postInvalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable;
        Rect rect;
        int chainLength = 0;
        getDrawingRect(drawingRect);
        // Row width is one on-size plus (count - 1) off-sizes and gaps. Example: on 20 wide, off
        // 10 wide, count 4, space 5 gives 20 + 30 + 15 = 65.
        int width = rectOn.width() + rectOff.width() * (mCount - 1);
        width += (space * (mCount - 1));
        int height = rectOn.height() > rectOff.height() ?
                rectOn.height() : rectOff.height();

        // Centres the row in the view; a row wider than the view gets a negative left and is
        // clipped at both ends.
        int left = (drawingRect.width() - width) / 2;
        int top = (drawingRect.height() - height) / 2;
        // right is the left edge of the next marker; chainLength adds each drawn width plus the
        // gap, so a selected marker wider than the rest pushes the following ones further right.
        int right = left;

        for (int i = 0; i < mCount; i++) {
            rect = (i == selectedIndex ? rectOn : rectOff);
            drawable = (i == selectedIndex ? drawableOn : drawableOff);
            rect.offsetTo(right, top);
            // A null drawable still keeps its slot, so the other markers stay evenly spaced.
            if (drawable != null) {
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
            chainLength += (rect.width() + space);
            right = left + chainLength;
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = rectOn.width() + rectOff.width() * (mCount - 1);
        width += (space * (mCount - 1));
        int height = rectOn.height() > rectOff.height() ?
                rectOn.height() : rectOff.height();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only UNSPECIFIED takes the content size; EXACTLY and AT_MOST both keep the parent's
        // size, so wrap_content under an AT_MOST parent fills the offered space.
        widthSize = (widthMode == MeasureSpec.UNSPECIFIED) ? width : widthSize;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        heightSize = (heightMode == MeasureSpec.UNSPECIFIED) ? height
                : heightSize;
        setMeasuredDimension(widthSize, heightSize);
    }

    public void setDrawableOn(Drawable drawableOn) {
        this.drawableOn = drawableOn;
    }

    public void setDrawableOff(Drawable drawableOff) {
        this.drawableOff = drawableOff;
    }

    public void setRectOn(Rect rectOn) {
        // Only the width and height of the given rect are kept; its position is dropped and the
        // object itself is not held.
        this.rectOn.set(0, 0, rectOn.width(), rectOn.height());
    }

    public void setRectOff(Rect rectOff) {
        this.rectOff.set(0, 0, rectOff.width(), rectOff.height());
    }

    public void setSpace(int space) {
        this.space = space;
    }
}
