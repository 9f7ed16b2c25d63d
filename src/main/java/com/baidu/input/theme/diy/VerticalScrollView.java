/*
 * Scroll view that takes over a drag only when it is mainly vertical, leaving horizontal drags to
 * its children. doOnInterceptTouchEvent fixes the gesture's direction once movement passes the
 * touch slop and keeps it until the finger lifts or the gesture is cancelled.
 */
package com.baidu.input.theme.diy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    /**
     * 0 while undecided, otherwise SCROLL_VERTICLE or SCROLL_HORIZONTAL for the current gesture.
     */
    private int scrollDirection = 0;
    private final int SCROLL_VERTICLE = -1;
    private final int SCROLL_HORIZONTAL = 1;
    private int mTouchSlop;
    /**
     * Reference point for the slop test; each axis's value moves only after that axis has passed
     * the slop.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private boolean doOnInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                scrollDirection = 0;
                mLastMotionY = ev.getY();
                mLastMotionX = ev.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once decided, the direction answers every later move without measuring again.
                if (scrollDirection == SCROLL_HORIZONTAL) {
                    return false;
                }
                if (scrollDirection == SCROLL_VERTICLE) {
                    return true;
                }
                final float x = ev.getX();
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                boolean xMoved = xDiff > mTouchSlop;

                final float y = ev.getY();
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                boolean yMoved = yDiff > mTouchSlop;
                // Ties go horizontal. With a slop of 16, moving 30 right and 10 down sets
                // horizontal, so later moves return false and a child keeps the gesture; 10 right
                // and 30 down sets vertical, and the next move is intercepted.
                if (xMoved) {
                    if (xDiff >= yDiff) {
                        scrollDirection = SCROLL_HORIZONTAL;
                    }
                    mLastMotionX = x;
                }
                if (yMoved) {
                    if (yDiff > xDiff) {
                        scrollDirection = SCROLL_VERTICLE;
                    }
                    mLastMotionY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                scrollDirection = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                scrollDirection = 0;
                break;
            }
        }
        // only a move that arrives after a vertical drag was detected is intercepted
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The base class still sees every event so its own drag tracking stays current, but its
        // result is replaced by the direction test.
        super.onInterceptTouchEvent(ev);
        return doOnInterceptTouchEvent(ev);
    }
}
