/*
 * Moves a view vertically between an upper resting top (available height minus expandedOffset) and
 * a lower one (available height minus minHeight). Touch events go through processTouchEvent, which
 * moves the view while in the DRAGGING state. On release it flings: it picks a snap target and a
 * duration, then starts a Scroller. continueScroll steps that Scroller once per frame through the
 * view's postFrame, which requires the view to be a DraggableRelativeLayout, and it calls
 * Callback.onScrollFinished when the scroll ends. setExpandedHeight must be called before
 * dragging, or the upper resting top equals the available height.
 */
package com.baidu.input.ime.reconstruction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.baidu.input.pub.Global;

public class DraggableScrollHelper {

    private VelocityTracker mVelocityTracker;
    private float mMaxVelocity;
    private float mMinVelocity;
    private int mTouchSlop;

    private Scroller mScroller;

    /**
     * The view's height at its upper resting top; the owning layout sets it on each measure.
     */
    private int expandedOffset;

    private int minHeight;
    private Callback callback;
    private DraggableState state;
    private View view;

    protected int mActivePointerId = -1;
    /**
     * The offset applied by the latest MOVE. DOWN does not reset it, so on release it decides the
     * fling direction and, at zero velocity, the snap target.
     */
    private int dragDeltaY;
    private int downY;
    private int downX;

    /**
     * A quintic ease-out: at t = 0.5 it returns 1 - 0.03125 = 0.96875, so most of the distance is
     * covered early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public DraggableScrollHelper(Context context, View view, Callback callback) {
        minHeight = Global.panelPadding + Global.minPanelHeight;
        final ViewConfiguration vc = ViewConfiguration.get(context);
        this.callback = callback;
        mMaxVelocity = vc.getScaledMaximumFlingVelocity();
        mMinVelocity = vc.getScaledMinimumFlingVelocity();
        mTouchSlop = vc.getScaledTouchSlop();
        mScroller = new Scroller(context, sInterpolator);
        // The initial state matches the callback's mapping: collapsed starts as OPENED, otherwise
        // CLOSED.
        if (DraggableManager.isCollapsed()) {
            state = DraggableState.STATE_OPENED;
        } else {
            state = DraggableState.STATE_CLOSED;
        }
        this.view = view;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }


    /**
     * A velocity tracker is obtained lazily and recycled on each UP or CANCEL.
     */
    public void processTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        int pointerIndex;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                if (view != null && mVelocityTracker != null) {
                    // The velocity, in pixels per second, takes the sign of the last drag, so a
                    // downward drag always flings down and an upward drag always flings up.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    if (dragDeltaY > 0) {
                        fling(Math.abs(mVelocityTracker.getYVelocity()));
                    } else if (dragDeltaY < 0) {
                        fling(-Math.abs(mVelocityTracker.getYVelocity()));
                    } else {
                        fling(mVelocityTracker.getYVelocity());
                    }
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (view != null) {
                    mActivePointerId = event.getPointerId(0);
                    pointerIndex = event.findPointerIndex(mActivePointerId);
                    // Moves are applied only in the DRAGGING state, which the owning layout sets
                    // when it starts a drag.
                    if (pointerIndex != -1 && state == DraggableState.STATE_DRAGGING) {
                        dragDeltaY = (int) (event.getY(pointerIndex) - downY);
                        // The new top is clamped between the two resting tops. With an available
                        // height of 2000, expandedOffset 900 and minHeight 300, the range is
                        // 1100..1700; a top of 1600 with a delta of +200 is cut to +100.
                        if (view.getTop() + dragDeltaY < DraggableManager.getAvailableHeight() - expandedOffset) {
                            dragDeltaY = DraggableManager.getAvailableHeight() - expandedOffset - view.getTop();
                        } else if (view.getTop() + dragDeltaY > DraggableManager.getAvailableHeight() - minHeight) {
                            dragDeltaY = DraggableManager.getAvailableHeight() - minHeight - view.getTop();
                        }
                        if (dragDeltaY != 0) {
                            layoutView(view.getLeft(), view.getTop() + dragDeltaY, view.getRight(), view.getBottom());
                        }
                        // Event coordinates are relative to the view being moved, so after the
                        // view shifts by dragDeltaY the finger's Y shifts by the same amount; the
                        // subtraction keeps the anchor fixed on screen.
                        downY = (int) (event.getY(pointerIndex)) - dragDeltaY;
                    }
                }
                break;
        }
    }

    /**
     * Runs a 300 ms scroll to the lower resting top, marked as CLOSING.
     */
    public void animateToClosed() {
        int finishTop = DraggableManager.getAvailableHeight() - minHeight;
        setState(finishTop == DraggableManager.getAvailableHeight() - minHeight ? DraggableState.STATE_CLOSING : DraggableState.STATE_OPENING);
        mScroller.startScroll(0, view.getTop(), 0, finishTop - view.getTop(), 300);
        continueScroll();
    }

    /**
     * A zero-length scroll makes the first continueScroll jump straight to the target and report
     * completion synchronously.
     */
    public void animateToState(boolean collapsed) {
        int height = collapsed ? expandedOffset : minHeight;
        int finishTop = DraggableManager.getAvailableHeight() - height;
        if (collapsed) {
            setState(finishTop == DraggableManager.getAvailableHeight() - height ? DraggableState.STATE_OPENING : DraggableState.STATE_CLOSING);
        } else {
            setState(finishTop == DraggableManager.getAvailableHeight() - height ? DraggableState.STATE_CLOSING : DraggableState.STATE_OPENING);
        }
        mScroller.startScroll(0, view.getTop(), 0, finishTop - view.getTop(), 0);
        continueScroll();
    }


    /**
     * The callback is notified only when the state actually changes.
     */
    public void setState(DraggableState state) {
        if (this.state != state) {
            this.state = state;
            callback.onStateChanged(state);
            if (this.state == DraggableState.STATE_IDLE) {
            }
        }
    }

    public DraggableState getState() {
        return this.state;
    }


    /**
     * A subclass overrides only what it needs; the default drag range of 0 would make a
     * zero-velocity duration infinite, and that is then capped at 600.
     */
    public abstract static class Callback {

        public int getDragRange(View child) {
            return 0;
        }

        public void onStateChanged(DraggableState state) {
        }

        public void onScrollFinished(int finalX, int finalY) {
        }

    }

    public enum DraggableState {
        STATE_IDLE,
        STATE_DRAGGING,
        STATE_FLING,
        STATE_OPENING,
        STATE_CLOSING,
        STATE_OPENED,
        STATE_CLOSED
    }

    /**
     * Values below the minimum magnitude become 0, and values above the maximum are capped with
     * their sign kept. With a range of 150..24000, 100 gives 0 and -30000 gives -24000.
     */
    private int clampMag(int value, int absMin, int absMax) {
        final int absValue = Math.abs(value);
        if (absValue < absMin) return 0;
        if (absValue > absMax) return value > 0 ? absMax : -absMax;
        return value;
    }

    /**
     * Maps a ratio in 0..1 to sin((f - 0.5)·0.15π), about -0.233..0.233, and 0 at f = 0.5.
     */
    private float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    /**
     * Scales the distance by the view's width. With a width of 1080 and a delta of 540, the
     * distance is 540; at 3000 px/s that gives 4·180 = 720, which is capped at 600 ms.
     */
    private int computeAxisDuration(int delta, int velocity, int motionRange) {
        if (delta == 0 || view == null) return 0;

        final int width = view.getWidth();
        final int halfWidth = width / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(delta) / width);
        final float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(distanceRatio);

        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            // With no velocity, a delta of 540 over a range of 1500 gives (0.36 + 1)·256 = 348 ms.
            final float range = (float) Math.abs(delta) / motionRange;
            duration = (int) ((range + 1) * 256);
        }
        return Math.min(duration, 600);
    }

    private int computeDuration(View child, int delta, int velocity) {
        velocity = clampMag(velocity, (int) mMinVelocity, (int) mMaxVelocity);
        final int deltaAbs = Math.abs(delta);
        final int velocityAbs = Math.abs(velocity);

        final float totalDelta = deltaAbs;
        // Both branches divide a value by itself, so the factor is 1 for any nonzero input; with a
        // delta of 0 the NaN factor multiplies a duration of 0 and casts to 0.
        final float fractionDelta = velocity != 0 ? (float) velocityAbs / velocityAbs : (float) deltaAbs / totalDelta;

        int duration = computeAxisDuration(delta, velocity, callback.getDragRange(child));
        duration = (int) (duration * fractionDelta);

        return duration;
    }

    /**
     * The CLOSING state marks a fling toward the lower resting top and OPENING any other; the
     * owning layout reads this state when the scroll finishes.
     */
    private void fling(float vel) {
        int finishTop = computeSnapTarget(vel, view.getTop());
        int duration = computeDuration(view, finishTop - view.getTop(), (int) vel);
        setState(finishTop == DraggableManager.getAvailableHeight() - minHeight ? DraggableState.STATE_CLOSING : DraggableState.STATE_OPENING);
        mScroller.startScroll(0, view.getTop(), 0, finishTop - view.getTop(), duration);
        continueScroll();
    }

    public void setExpandedHeight(int height) {
        this.expandedOffset = height;
    }

    /**
     * A top within the slop of either resting top snaps there. Otherwise an upward velocity, or
     * zero velocity after an upward drag past the slop, picks the upper top. With resting tops of
     * 1100 and 1700 and a slop of 24, a top of 1110 snaps to 1100.
     */
    public int computeSnapTarget(float vel, int top) {
        int result;
        if (Math.abs(DraggableManager.getAvailableHeight() - expandedOffset - top) < mTouchSlop) {
            result = DraggableManager.getAvailableHeight() - expandedOffset;
        } else if (Math.abs(DraggableManager.getAvailableHeight() - minHeight - top) < mTouchSlop) {
            result = DraggableManager.getAvailableHeight() - minHeight;
        } else if (vel < 0 || (vel == 0 && dragDeltaY <= -mTouchSlop)) {
            result = DraggableManager.getAvailableHeight() - expandedOffset;
        } else {
            result = DraggableManager.getAvailableHeight() - minHeight;
        }
        return result;
    }

    /**
     * The top margin is always written, so a later parent layout keeps the dragged position. In
     * mini-map mode a view whose width is not the default keyboard width is forced to full default
     * width at x 0.
     */
    private void layoutView(int l, int t, int r, int b) {
        if (Global.miniMapMode > 0) {
            if (r - l != Global.keyboardWidthDefault) {
                DraggableManager.fullWidthLayout = true;
                view.layout(0, t, Global.keyboardWidthDefault, b);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                lp.topMargin = t;
                lp.leftMargin = 0;
                lp.width = Global.keyboardWidthDefault;
                lp.rightMargin = 0;
                view.setLayoutParams(lp);
            } else {
                view.layout(l, t, r, b);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                lp.topMargin = t;
            }
        } else {
            view.layout(l, t, r, b);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.topMargin = t;
        }
    }

    /**
     * Reposted each frame to drive the scroll.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            continueScroll();
        }
    };

    @SuppressLint("NewApi")
    private void continueScroll() {
        // computeScrollOffset also returns false once the scroll has already finished, which falls
        // through to the completion callback.
        if (mScroller.computeScrollOffset()) {
            int oldTop = view.getTop();
            int newTop = mScroller.getCurrY();
            if (newTop != oldTop) {
                layoutView(view.getLeft(), newTop, view.getRight(), view.getBottom());
            }

            // Until the final Y is reached, another step is posted and completion is not reported.
            if (newTop != mScroller.getFinalY()) {
                ((DraggableRelativeLayout) view).postFrame(scrollRunnable);
                return;
            }
        }
        if (callback != null) {
            callback.onScrollFinished(mScroller.getFinalX(), mScroller.getFinalY());
        }
    }

    /**
     * abortAnimation jumps the Scroller to its final position and stops it.
     */
    public void abort() {
        if (mScroller != null) {
            mScroller.abortAnimation();
        }
    }
}
