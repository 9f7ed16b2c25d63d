/*
 * A tab-strip View that passes measuring, drawing and touch handling to a LazyCategory set through
 * setScrollInterface. Its measured width is the category's total width, which lets an enclosing
 * scroll view pan it. The category's layout is computed at the first measure, and its
 * scroll-to-selected runs at the first draw. Touches become press, scroll and release calls, with
 * a drag flag that turns on once horizontal movement passes the system touch slop.
 */
package com.baidu.input.lazy;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * LazyCate with drawable, on touch event.
 * 懒言TabView
 */
public class LazyCateView extends View{
    /**
     * Item select call back.
     * @param <T>
     */
    public interface OnItemSelectListener<T>{
        public void onItemSelected(int index, T item);
    }

    public LazyCateView(Context context) {
        super(context);
        init(context);
    }

    public LazyCateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LazyCateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Package-visible; while it is null the view measures with the default rules, draws nothing of
     * its own and only invalidates on touch.
     */
    LazyCategory category;

    /**
     * Sets category.
     * @param c
     */
    public void setScrollInterface(LazyCategory c){
        this.category = c;
    }

    private int mTouchSlop;
    private void init(Context context){
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * initialized and drawn make category.init() and the first scrollToSelected run once for this
     * view, even if another category is set later.
     */
    private boolean initialized;
    private boolean drawn;
    private boolean isDragging = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if(category!=null){
                    category.onRelease(x, y);
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if(category!=null){
                    // A cancel releases at -1,-1, which lies left of every bound laid out from x
                    // 0, so the release selects nothing and clears the press.
                    category.onRelease(-1,-1);
                }
                postInvalidate();
                break;
            default:
                postInvalidate();
                break;
        }
        // Returning true consumes every event, so this view receives the MOVE and UP events of the
        // same gesture.
        return true;
    }

    private int lastTouchX;
    private void onTouchDown(int x,int y){
        isDragging = false;
        if(category!=null){
            category.onPress(x, y);
        }
        lastTouchX = x;
    }

    private void onTouchMove(int x, int y) {
        // Distance since the last drag step. Once it exceeds mTouchSlop (for example 9 px against
        // a slop of 8), dragging stays on for the rest of the gesture and lastTouchX follows every
        // move.
        int dx = lastTouchX - x;
        if (!isDragging && Math.abs(dx) > mTouchSlop) {
            isDragging = true;
        }
        if(isDragging){
            lastTouchX = x;
        }
        if(category!=null){
            // getScrollX() shifts x into content coordinates; LazyCategory.onScroll uses only the
            // drag flag.
            category.onScroll(getScrollX()+x, y,isDragging);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get dimensions
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if(category==null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }else if(!initialized){
            category.init();
            initialized = true;
        }
        // The height is taken from the spec as given, whatever its mode.
        setMeasuredDimension(category.getTotalWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(category!=null){
            if(!drawn){
                drawn =true;
                category.scrollToSelected(false);
            }
            category.draw(canvas);
        }
    }
}
