/*
 * Turns multi-finger touch streams into scroll callbacks. onTouchEvent averages the positions of
 * the pointers still down into a focus point. It reports how far that focus moved since the last
 * report, together with the mean per-pointer velocity, and brackets each gesture with begin and
 * end calls on the listener. A copy of the event that added a pointer is kept and passed to every
 * callback as the start event. Events must be fed in stream order, because focus, tracker and
 * scrolling state carry over between calls.
 */
package com.baidu.input.ai.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;

class MultiTouchScrollGestureDetector {

    private final OnScrollListener listener;

    /**
     * Own copy of the pointer-down event; it is recycled before being replaced, so only one copy
     * is held at a time.
     */
    private MotionEvent startEvent;
    /**
     * True between onScrollBegin and onScrollEnd, so a gesture gets at most one begin call and an
     * end call only follows a begin.
     */
    private boolean scrolling;
    private VelocityTracker mVelocityTracker;
    /**
     * Focus at the last reported scroll; it moves only when a scroll is reported, so sub-pixel
     * moves add up across events.
     */
    private float lastFocusX;
    private float lastFocusY;

    public MultiTouchScrollGestureDetector(OnScrollListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean consume = false;
        int pointerCount = ev.getPointerCount();
        if (pointerCount > 1) {
            int action = ev.getAction();
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);

            boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
            // On a pointer lift the lifting pointer is left out of the focus, e.g. with three
            // pointers down and one lifting only the other two are averaged, so the focus does not
            // jump as the finger leaves. div is at least 1 here because this branch needs two or
            // more pointers.
            int skipIndex = pointerUp ? ev.getActionIndex() : -1;

            float sumX = 0, sumY = 0;
            for (int i = 0; i < pointerCount; i++) {
                if (skipIndex == i) continue;
                sumX += ev.getX(i);
                sumY += ev.getY(i);
            }
            int div = pointerUp ? pointerCount - 1 : pointerCount;
            float focusX = sumX / div;
            float focusY = sumY / div;

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                    if (startEvent != null) {
                        startEvent.recycle();
                    }
                    startEvent = MotionEvent.obtain(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float scrollX = focusX - lastFocusX;
                    float scrollY = focusY - lastFocusY;

                    // Velocities are in pixels per second; the per-pointer values are summed and
                    // divided by the pointer count, e.g. 200 and 400 px/s give 300.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityXSum = 0, velocityYSum = 0;
                    for (int i = 0; i < pointerCount; ++i) {
                        int pointerId = ev.getPointerId(i);
                        float vX = mVelocityTracker.getXVelocity(pointerId);
                        float vY = mVelocityTracker.getYVelocity(pointerId);
                        velocityXSum += vX;
                        velocityYSum += vY;
                    }
                    float velocityX = velocityXSum / pointerCount;
                    float velocityY = velocityYSum / pointerCount;

                    // A report needs at least 1 pixel of focus movement on some axis; smaller
                    // moves are held back, and only the listener's onScroll2 result can make this
                    // method return true.
                    if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
                        if (!scrolling) {
                            scrolling = true;
                            listener.onScrollBegin(startEvent, ev);
                        }
                        consume = listener.onScroll2(startEvent, ev, scrollX, scrollY, velocityX, velocityY);
                        lastFocusX = focusX;
                        lastFocusY = focusY;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int upIndex = ev.getActionIndex();
                    int upId = ev.getPointerId(upIndex);
                    float upVX = mVelocityTracker.getXVelocity(upId);
                    float upVY = mVelocityTracker.getYVelocity(upId);
                    for (int i = 0; i < pointerCount; i++) {
                        if (i == upIndex)
                            continue;
                        int pointerId = ev.getPointerId(i);
                        float vX = mVelocityTracker.getXVelocity(pointerId);
                        float vY = mVelocityTracker.getYVelocity(pointerId);
                        // A negative dot product means the lifted pointer and a remaining one
                        // moved in opposite directions, e.g. (100,0) against (-50,10) gives -5000;
                        // the tracker is then cleared, so later velocity reports start from fresh
                        // samples.
                        if (upVX * vX + upVY * vY < 0) {
                            // Is opposite, then cancel velocity tracking
                            mVelocityTracker.clear();
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancel();
                    if (scrolling) {
                        listener.onScrollEnd(startEvent, ev);
                        scrolling = false;
                    }
                    break;
            }
        } else {
            // With a single pointer only the end of the stream matters: the tracker is released
            // and a running scroll is ended.
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancel();
                    if (scrolling) {
                        listener.onScrollEnd(startEvent, ev);
                        scrolling = false;
                    }
                    break;
            }
        }
        return consume;
    }

    /**
     * Releases the tracker; the next multi-pointer event obtains a fresh one.
     */
    private void cancel() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public interface OnScrollListener {

        void onScrollBegin(MotionEvent downEvent, MotionEvent currentEvent);

        boolean onScroll2(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY, float velocityX, float velocityY);

        void onScrollEnd(MotionEvent downEvent, MotionEvent currentEvent);
    }
}
