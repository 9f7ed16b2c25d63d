/*
 * A RecyclerView for the record buttons that can be locked with setScrolling(true). While locked,
 * it takes and consumes every touch, so its child buttons receive none.
 */
package com.baidu.input.emotion.type.ar.armake.view.recordbutton;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecordButtonRecyclerView extends RecyclerView {
    private boolean scrolling = false;

    public RecordButtonRecyclerView(Context context) {
        super(context);
    }

    public RecordButtonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButtonRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While scrolling is true, every gesture is intercepted, so touches stop reaching the
        // buttons.
        return scrolling || super.onInterceptHoverEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Move events return true without reaching RecyclerView's own handling, so a finger drag
        // never scrolls the list. Scrolling only happens through code.
        return scrolling || e.getAction() == MotionEvent.ACTION_MOVE || super.onTouchEvent(e);
    }
}
