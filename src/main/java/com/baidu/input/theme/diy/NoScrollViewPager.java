/*
 * Pager whose finger paging can be switched off: while scrollEnabled is false both touch handlers
 * return false, so the pager neither intercepts nor consumes touches and they stay with its child
 * views.
 */
package com.baidu.input.theme.diy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.input.layout.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    /**
     * Off by default; setScanScroll turns finger paging on or off, and scrollTo is passed through
     * unchanged.
     */
    private boolean scrollEnabled = false;
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean toPosition) {
        scrollEnabled = toPosition;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        // do nothing
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // do nothing
        return false;
    }
}
