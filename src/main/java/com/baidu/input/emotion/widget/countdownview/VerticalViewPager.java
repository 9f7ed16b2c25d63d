/*
 * Makes a horizontal ViewPager page vertically by pairing two steps. A page transformer cancels
 * each page's horizontal offset and shifts the page by its height instead. Touch handling rescales
 * each event's X and Y into the other axis before the parent's paging logic sees it. Intercept
 * checks swap the event and then swap it back, since the same event object travels on to children;
 * onTouchEvent leaves it swapped.
 */
package com.baidu.input.emotion.widget.countdownview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 垂直ViewPager：通过 PageTransformer 平移页面，并交换触摸事件的 X、Y 实现
 */

public class VerticalViewPager extends ViewPager {


    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 设置PageTransformer 即可
     */
    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 交换TouchEvent 即可
     * @param ev ev
     * @return MotionEvent
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // The swap is proportional, not a plain exchange: on a 400x800 view, (300, 200) becomes
        // (100, 600), and swapping again restores (300, 200).
        float swappedX = (ev.getY() / height) * width;
        float swappedY = (ev.getX() / width) * height;
        ev.setLocation(swappedX, swappedY);
        return ev;
    }

    /**
     * 拦截时交换X,Y
     * @param ev MotionEvent
     * @return boolean
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    /**
     * 消费TouchEvent时候需要交换X，Y 。
     */

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }


    class VerticalPageTransformer implements PageTransformer {

        private VerticalPageTransformer() {
        }

        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away are hidden.
            if (position < -1) {
                // [-Infinity,-1)
                view.setAlpha(0);
            } else if (position <= 1) {
                // [-1,1]
                view.setAlpha(1);

                // ViewPager lays pages side by side; shifting each page by its width times
                // -position puts every page back over the visible one.
                view.setTranslationX(view.getWidth() * -position);

                // Position -1 sits one full height above and 1 sits one height below, so a drag
                // slides pages vertically.
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else {
                //(1,+Infinity]
                view.setAlpha(0);
            }
        }
    }
}
