package com.baidu.input.layout.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pager whose pages can also be dragged up or down: the pager follows the finger, the listener
 * hears how far it went as a share of the height, and letting go past a quarter of the height
 * exits; short of that it slides back.
 */
public class FloatViewPager extends ViewPager {
    private static final float EXIT_PERCENT = 0.25f;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean draggingVertically;
    private OnPositionChangeListener positionListener;

    public interface OnPositionChangeListener {
        void onPositionChange(int currentItem, int offsetItem, float offsetPixelsPercent);

        void onExit();
    }

    public FloatViewPager(Context context) {
        this(context, null);
    }

    public FloatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPositionListener(OnPositionChangeListener listener) {
        positionListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                draggingVertically = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getRawX() - downX);
                float dy = Math.abs(ev.getRawY() - downY);
                if (dy > touchSlop && dy > dx * 2) {
                    draggingVertically = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!draggingVertically) {
            return super.onTouchEvent(ev);
        }
        float offset = ev.getRawY() - downY;
        float percent = getHeight() > 0 ? Math.abs(offset) / getHeight() : 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationY(offset);
                notifyPosition(percent);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingVertically = false;
                if (percent > EXIT_PERCENT && positionListener != null) {
                    positionListener.onExit();
                } else {
                    animate().translationY(0).start();
                    notifyPosition(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void notifyPosition(float percent) {
        if (positionListener != null) {
            positionListener.onPositionChange(getCurrentItem(), getCurrentItem(), percent);
        }
    }
}
