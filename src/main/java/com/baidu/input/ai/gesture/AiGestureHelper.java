package com.baidu.input.ai.gesture;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.pub.Global;

/**
 * Turns a two-finger horizontal scroll on a view into cursor steps, draws the fingers' trace, and
 * reports double taps.
 */
public class AiGestureHelper implements MultiTouchScrollGestureDetector.OnScrollListener {
    private static final float STEP_DP = 16f;

    private final AiGestureCallback callback;
    private final MultiTouchScrollGestureDetector scrollDetector;
    private final GestureDetector tapDetector;
    private final float stepWidth;
    private PathTracing tracing;
    private boolean inScrollMode;
    private boolean gesturesEnabled = true;
    private float pendingDistance;

    public AiGestureHelper(final AiGestureCallback callback) {
        this.callback = callback;
        scrollDetector = new MultiTouchScrollGestureDetector(this);
        tapDetector = new GestureDetector(Global.getAppContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gesturesEnabled) {
                    callback.onDoubleTap(e);
                }
                return gesturesEnabled;
            }
        });
        stepWidth = STEP_DP * Global.getAppContext().getResources().getDisplayMetrics().density;
    }

    public void startTracing(View view, int color) {
        tracing = new PathTracing();
        tracing.setView(view);
        tracing.setColor(color);
    }

    public void setTraceOffset(int x, int y) {
        if (tracing != null) {
            tracing.setOffset(x, y);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scrollDetector.onTouchEvent(event);
        if (inScrollMode && tracing != null && event.getPointerCount() > 1) {
            tracing.addPrimaryPoint(event.getX(0), event.getY(0));
            tracing.addSecondaryPoint(event.getX(1), event.getY(1));
        }
        if (!inScrollMode) {
            handled |= tapDetector.onTouchEvent(event);
        }
        return handled;
    }

    public boolean isInScrollMode() {
        return inScrollMode;
    }

    public void draw(Canvas canvas) {
        if (tracing != null) {
            tracing.onDraw(canvas);
        }
    }

    /**
     * Lets the drawn trace fade out.
     */
    public void showTrace() {
        if (tracing != null) {
            tracing.setDraining(false);
        }
    }

    public void disableGestures() {
        gesturesEnabled = false;
    }

    @Override
    public void onScrollBegin(MotionEvent downEvent, MotionEvent currentEvent) {
        inScrollMode = true;
        pendingDistance = 0;
        if (tracing != null) {
            tracing.startAnimation();
        }
    }

    @Override
    public boolean onScroll2(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY,
                             float velocityX, float velocityY) {
        pendingDistance += distanceX;
        int steps = (int) (pendingDistance / stepWidth);
        if (steps == 0) {
            return false;
        }
        pendingDistance -= steps * stepWidth;
        return callback.onScrollStep(steps);
    }

    @Override
    public void onScrollEnd(MotionEvent downEvent, MotionEvent currentEvent) {
        inScrollMode = false;
        if (tracing != null) {
            tracing.setDraining(false);
        }
    }
}
