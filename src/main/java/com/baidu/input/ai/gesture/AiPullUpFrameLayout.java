package com.baidu.input.ai.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Voice area that tells a vertical swipe from a press: once the finger has moved up or down past
 * the touch slop, the swipe is taken from the children and reported to {@link OnUpScroll}.
 */
public class AiPullUpFrameLayout extends FrameLayout {

    public interface OnUpScroll {
        /**
         * offset is the vertical distance moved since the press, negative upwards.
         */
        void onSwipeMove(float offset);

        void onSwipeUpFinish();

        void onSwipeDownFinish();
    }

    private final int touchSlop;
    private OnUpScroll onUpScroll;
    private boolean upDetection;
    private boolean swiping;
    private float downY;

    public AiPullUpFrameLayout(Context context) {
        this(context, null);
    }

    public AiPullUpFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnUpScroll(OnUpScroll onUpScroll) {
        this.onUpScroll = onUpScroll;
    }

    public void setOnUpDetection(boolean enabled) {
        upDetection = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!upDetection || onUpScroll == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    swiping = true;
                }
                break;
            default:
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping && upDetection && onUpScroll != null
                && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - downY) > touchSlop) {
            swiping = true;
        }
        if (!swiping) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
            }
            return super.onTouchEvent(ev);
        }
        float offset = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onUpScroll.onSwipeMove(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                if (offset < 0) {
                    onUpScroll.onSwipeUpFinish();
                } else {
                    onUpScroll.onSwipeDownFinish();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
