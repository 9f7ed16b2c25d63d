/*
 * Draws a row of equal-width labelled slots with a thumb drawable behind the current one, and
 * steps to the next state on each click, wrapping to the first. setStates stores the labels,
 * resets the state to 0 and recomputes geometry through onLayout. onLayout sizes one text slot
 * inside the padding and one thumb slot inside the insets, and onDraw shifts these by the slot
 * width times the index. Nothing is drawn until labels are set.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.R;

/**
 * Switch view that cycles through a set of labelled states on click.
 */
public final class StateSwitchView extends View implements View.OnClickListener {
    // attrs
    private Drawable thumbDrawable;
    // item labels
    private String[] states;
    // current state
    private int mState;
    /**
     * The selected label is bold light gray and the others are regular black; both are centered on
     * their slot.
     */
    private Paint selectedPaint;
    private Paint unselectedPaint;
    // calculate the bounding rectangle for each item
    private Rect itemRect;
    private Rect drawingRect;
    private Rect textBounds;
    // thumb rectangles
    private Rect insets;
    private Rect thumbRect;
    private Rect thumbBounds;

    public StateSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // getter and setter for current state
    public final int getState() {
        return mState;
    }

    public final void setState(int state) {
        // Out-of-range or negative indexes are ignored, and so is any call before labels exist.
        if (states != null && state < states.length && state >= 0) {
            mState = state;
            this.postInvalidate();
        }
    }

    public final void toggle() {
        if (states != null && states.length != 0) {
            // Example with 3 labels: state 2 becomes 3, which wraps to 0.
            mState++;
            if (mState >= states.length) {
                mState = 0;
            }
            this.postInvalidate();
        }
    }

    public void setStates(String[] labels) {
        // Slot rectangles are computed in onLayout, here and when the bounds change, once states
        // is set.
        mState = 0;
        states = labels;
        // Passing changed=true forces geometry now; before the first layout all bounds are 0, and
        // a later layout recomputes them.
        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        invalidate();
    }

    /**
     * Shared initialisation of rectangles, paints and thumb drawable
     */
    {
        // Instance initializers run after View's constructor, so getResources is available here.
        thumbRect = new Rect();
        thumbBounds = new Rect();
        textBounds = new Rect();
        itemRect = new Rect();
        drawingRect = new Rect();

        // emulate default thumb insets
        insets = new Rect();
        // Zero insets let the thumb use the full view width, unlike the text, which respects
        // padding.
        insets.left = 0;
        insets.right = 0;
        insets.top = 0;
        insets.bottom = 0;

        mState = 0;
        thumbDrawable = getResources().getDrawable(R.drawable.btn_switch);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paint text size is in raw pixels, not scaled units.
        selectedPaint.setTextSize(14);
        selectedPaint.setTypeface(Typeface.DEFAULT_BOLD);
        selectedPaint.setColor(Color.LTGRAY);
        selectedPaint.setTextAlign(Align.CENTER);

        // Copied from the selected paint so that only typeface and color differ.
        unselectedPaint = new Paint(selectedPaint);
        unselectedPaint.setTypeface(Typeface.DEFAULT);
        unselectedPaint.setColor(Color.BLACK);
        setOnClickListener(this);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed && states != null && states.length != 0) {
            // calculate a bounding rectangles for text
            int textRight = right - left - getPaddingLeft() - getPaddingRight();
            int textBottom = bottom - top - getPaddingTop() - getPaddingBottom();
            textBounds.set(0, 0, textRight / states.length, textBottom);

            int shiftX = textRight - textBounds.width() * states.length;
            textBounds.offset(shiftX / 2, 0);
            textBounds.offset(getPaddingLeft(), getPaddingTop());

            // calculate a bounding rectangles for thumb insets
            int thumbRight = right - left - insets.left - insets.right;
            int thumbBottom = bottom - top - insets.top - insets.bottom;
            thumbBounds.set(0, 0, thumbRight / states.length, thumbBottom);
            shiftX = thumbRight - thumbBounds.width() * states.length;
            thumbBounds.offset(shiftX / 2, 0);
            thumbBounds.offset(insets.left, insets.top);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (states != null) {
            getDrawingRect(drawingRect);

            // paint background and thumb
            if (thumbDrawable != null) {
                thumbRect.set(thumbBounds);
                // The thumb moves one slot width per state index.
                thumbRect.offset(mState * thumbBounds.width(), 0);
                if (isEnabled()) {
                    thumbDrawable.setAlpha(255);
                } else {
                    // A disabled view draws the thumb semi-transparent.
                    thumbDrawable.setAlpha(80);
                }
                thumbDrawable.setBounds(thumbRect);
                thumbDrawable.draw(canvas);
            }

            // paint item label
            itemRect.set(textBounds);
            for (int i = 0; i < states.length; i++) {
                Paint paint = (i == mState) ? selectedPaint : unselectedPaint;
                // Adding a third of the text size lowers the baseline so the glyphs sit near the
                // vertical center.
                canvas.drawText(states[i], itemRect.centerX(), itemRect.centerY()
                        + paint.getTextSize() / 3, paint);
                // itemRect is stepped in place, so each label lands in the next slot.
                itemRect.offset(itemRect.width(), 0);
            }
        }
    }

    /**
     * toggle when click on the widget
     */
    @Override
    public final void onClick(View v) {
        toggle();
    }
}
