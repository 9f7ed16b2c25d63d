package com.baidu.input.layout.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view whose layout, drawing and touch handling are done by its delegate.
 */
@SuppressLint("ViewConstructor")
public class CustomView extends View {
    private final ICustomViewDelegate delegate;

    public CustomView(Context context, ICustomViewDelegate delegate) {
        super(context);
        this.delegate = delegate;
        delegate.setView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        delegate.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        delegate.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return delegate.onTouchDown(x, y);
            case MotionEvent.ACTION_MOVE:
                return delegate.onTouchMove(x, y);
            case MotionEvent.ACTION_UP:
                return delegate.onTouchUp(x, y);
            case MotionEvent.ACTION_CANCEL:
                return delegate.onTouchCancel(x, y);
            default:
                return super.onTouchEvent(event);
        }
    }
}
