/*
 * Draws the cells of a horizontally scrolling candidate strip and turns touches into finger
 * scrolling, flings and clicks. On ACTION_DOWN, onTouchEvent presses the cell under the finger.
 * Larger horizontal moves scroll the SlidingVisibleWindow by deltas. On ACTION_UP it either starts
 * a Scroller fling bounded by the window's scroll range or records a pending click. Each draw
 * clips to the bounds, lets computeScroll advance any fling and then draws the visible cells. When
 * the scroller is idle, computeScroll posts the pending click to the main looper.
 */
package com.baidu.input.ime.cand.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.pub.Global;

import java.util.List;

/**
 * A basic ui view. It holds a {@link SlidingVisibleWindow}, draws its visible
 * cells and handles touch scrolling and clicks.
 */
public class SlidingView implements ISlidingCandHandler {

    /**
     * Minimum fling velocity before density scaling.
     */
    private static final float SLIDE_MIN_VELOCITY = 300.0F;

    /**
     * Minimum fling distance before density scaling.
     */
    private static final float SLIDE_MIN_FLING_DISTANCE = 15.0F;

    /**
     * Vertical hit tolerance before density scaling.
     */
    private static final float SLIDE_HIT_TOLERANCE = 0.0F;

    /**
     * Pixels a touch may lie above or below the clip bounds and still hit a cell; with
     * SLIDE_HIT_TOLERANCE at 0 this is 0 at any density.
     */
    private final int hitTolerance;

    /**
     * Not scrolling.
     */
    private static final byte SCROLL_NONE = 0;

    /**
     * Finger scrolling state.
     */
    private static final byte SCROLL_FINGER = 1;

    /**
     * Auto scrolling state.
     */
    final private static byte SCROLL_AUTO = 2;

    /**
     * Scroll state.
     */
    private byte scrollState = SCROLL_NONE;

    /**
     * Canvas drawing bounds.
     */
    private Rect bounds;

    /**
     * Canvas clipping bounds. All the drawing will happen inside this area, or
     * be clipped.
     */
    private Rect clipBounds;

    /**
     * A scroller used to calculate scrolling position.
     */
    private Scroller mScroller;

    /**
     * Kept the last touch point X.
     */
    private int lastX;

    /**
     * Kept the last touch point Y.
     */
    private int lastY;

    /**
     * Touch down X.
     */
    private int downX;

    /**
     * Edge hit flag.
     */
    private boolean edgeHit;

    /**
     * Velocity tracker.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Touch slop.
     */
    private int mTouchSlop;

    /**
     * Minimum velocity to initiate a fling, as measured in pixels per second.
     */
    private int mMinimumVelocity;

    /**
     * Maximum fling velocity, as measured in pixels per second.
     */
    private int mMaximumVelocity;

    /**
     * Min fling distance for a fling gesture. Beyond that, it's definitely a fling.
     */
    private int mFlingDistance;

    /**
     * Currently being dragged.
     */
    private boolean mIsBeingDragged;

    private Paint paint;

    /**
     * Cell found at ACTION_DOWN and marked pressed; it is unpressed when a drag starts and again
     * on up or cancel.
     */
    private ISlidingCell pressedCell;

    /**
     * Only ever cleared in this class; while it is null, updatePressState unpresses any non-null
     * pressedCell.
     */
    private ISlidingCell previousCell;

    /**
     * Cell whose click waits until scrolling is idle; set on a tap-up, then consumed and cleared
     * by the runnable posted from dispatchClick.
     */
    private ISlidingCell clickCell;

    /**
     * Owns the scroll offset and cell layout; this view only passes deltas in and reads the offset
     * back.
     */
    private SlidingVisibleWindow<ISlidingCell> visibleWindow;

    private IOnClickListener<ISlidingCell> clickListener;

    /**
     * Main-looper handler, so click callbacks run on the UI thread after the current draw; hide
     * removes any still queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SlidingView(Context context, Rect bounds,
                       SlidingVisibleWindow<ISlidingCell> visibleWindow,
                       IOnClickListener<ISlidingCell> clickListener) {
        this.visibleWindow = visibleWindow;
        this.clickListener = clickListener;
        paint = new ImeBasePaint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        setBounds(bounds);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // A third of the paging slop, by integer division, so a drag starts after a shorter move;
        // a slop of 32 px gives 10.
        mTouchSlop = configuration.getScaledPagingTouchSlop() / 3;
        // Density-scaled and truncated: at density 2 the minimum fling velocity is 600 px/s and
        // the fling distance 30 px.
        mMinimumVelocity = (int) (SLIDE_MIN_VELOCITY * Global.getDensity());
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (SLIDE_MIN_FLING_DISTANCE * Global.getDensity());
        hitTolerance = (int) (SLIDE_HIT_TOLERANCE * Global.getDensity());
        mScroller = new Scroller(context);
    }

    /**
     * Updates bounds. Visible cell will draw within this range.
     *
     * @param bounds Drawing bounds, also used as clipping bounds.
     */
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        // Clip and drawing bounds are the same Rect object; while it is null, draw does nothing
        // and onTouchEvent ignores events.
        clipBounds = this.bounds;
    }

    /**
     * Draws canvas.
     *
     * @param canvas Target canvas.
     */
    public void draw(Canvas canvas) {
        if (clipBounds == null || canvas == null) {
            return;
        }
        // save and restore pair the clip so it does not affect whatever the caller draws
        // afterwards.
        canvas.save();
        canvas.clipRect(clipBounds);
        // Advancing the scroller first places cells at this frame's fling position before they are
        // drawn.
        computeScroll();
        drawCells(canvas);
        canvas.restore();
    }

    private void drawCells(Canvas canvas) {
        if (visibleWindow != null) {
            List<ISlidingCell> cells = visibleWindow.getVisibleCells();
            final int count = cells.size();
            for (int i = 0; i < count; i++) {
                ISlidingCell item = cells.get(i);
                if (item != null) {
                    // Cells carry their own layout x; adding left plus the offset (never above 0)
                    // shifts them, e.g. left 10 and offset -120 give origin -110.
                    item.draw(canvas, paint, clipBounds.left + getScrollX(), clipBounds.top);
                }
            }
        }
    }

    /**
     * This reads scrolling position and fires corresponding scrolling.
     */
    public void computeScroll() {
        // computeScrollOffset moves the animation forward; the window may clamp the delta, so its
        // offset can differ from the scroller's x.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int dx = mScroller.getCurrX() - getScrollX();
            if (dx != 0) {
                scrollByOffset(dx);
            }
            // Requests another frame so the next draw continues the fling, until the scroller
            // reports it has finished.
            invalidateScroll();
        } else {
            // Every draw with an idle scroller lands here, which is how a recorded click
            // eventually gets delivered.
            scrollState = SCROLL_NONE;
            dispatchClick();
        }
    }

    /**
     * Consumes every event by returning true; x and y are in the same canvas coordinates as
     * clipBounds.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (clipBounds == null) {
            return true;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        // Obtained lazily on the first event of a gesture and recycled by endDrag on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollState = SCROLL_NONE;
                mIsBeingDragged = false;
                downX = x;
                // Stops a running fling, so touching during a fling halts it at its current
                // position.
                mScroller.forceFinished(true);
                pressedCell = findCellAt(x, y);
                setCellPressed(pressedCell, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Movement is measured from the previous event, not from downX: with slop 10,
                    // a 12 px x and 5 px y step starts a drag, but steps of 10 px or less never
                    // do.
                    int dx = Math.abs(x - lastX);
                    int dy = Math.abs(y - lastY);
                    if (dx > mTouchSlop && dx > dy) {
                        mIsBeingDragged = true;
                        scrollState = SCROLL_FINGER;
                        // A drag cannot become a click, so the cell pressed at down is released.
                        updatePressState();
                    }
                }
                if (mIsBeingDragged) {
                    // A positive finger delta raises the offset toward its maximum of 0, moving
                    // the content right.
                    scrollByOffset(x - lastX);
                    if (edgeHit) {
                        edgeHit = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // 1000 gives pixels per second, capped at the system maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) velocityTracker.getXVelocity();
                    // Flings when the release is fast or the total travel since down is long; at
                    // density 2, a 400 px/s release after 40 px still flings.
                    if ((Math.abs(initialVelocity) > mMinimumVelocity)
                            || (Math.abs(x - downX) > mFlingDistance)) {
                        scrollState = SCROLL_AUTO;
                        // The fling is limited to the window's scroll range on x, and y stays
                        // fixed at 0.
                        mScroller.fling(getScrollX(), 0, initialVelocity, 0,
                                visibleWindow.getMinScrollX(), visibleWindow.getMaxScrollX(), 0, 0);
                        invalidateScroll();
                    } else {
                        mScroller.forceFinished(true);
                        scrollState = SCROLL_NONE;
                    }
                } else {
                    // Performs click.
                    if (pressedCell != null && pressedCell == findCellAt(x, y)) {
                        if (previousCell != pressedCell) {
                            unpressCell(previousCell);
                            previousCell = null;
                        }
                        // Not delivered yet; computeScroll hands it on during a later draw when
                        // the scroller is idle.
                        clickCell = pressedCell;
                    }
                }
                updatePressState();
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel stops any fling and records no click.
                mScroller.forceFinished(true);
                scrollState = SCROLL_NONE;
                updatePressState();
                endDrag();
                break;
        }
        // Saved for the next ACTION_MOVE delta and slop test.
        lastX = x;
        lastY = y;
        return true;
    }

    private void dispatchClick() {
        // Re-checks that no animation is running; the runnable reads clickCell when it runs, so
        // clearing it beforehand drops the click.
        if (clickListener != null && clickCell != null && (mScroller.isFinished()
                || !mScroller.computeScrollOffset())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clickCell != null) {
                        clickListener.onItemClick(clickCell);
                    }
                    clickCell = null;
                }
            });
        }
    }

    /**
     * Clears cell references and queued clicks, stops any fling, and resets the window's cache and
     * offset; scrollState returns to none on the next idle computeScroll.
     */
    public void hide() {
        reset();
        mHandler.removeCallbacksAndMessages(null);
        if (scrollState != SCROLL_NONE) {
            mScroller.forceFinished(true);
        }
        visibleWindow.reset();
    }

    private void scrollByOffset(int dx) {
        if (visibleWindow != null) {
            visibleWindow.scrollBy(dx);
        }
    }

    private void invalidateScroll() {
        invalidateView();
    }

    /**
     * Invalidates the soft keyboard view when candParam.applyMode() is true, otherwise the
     * candidate view; does nothing if the handler or its candParam is null.
     */
    public void invalidateView() {
        CandHandler candHandler = Global.imeService.candidateView.candHandler;
        if (candHandler != null && candHandler.candParam != null) {
            if (candHandler.candParam.applyMode()) {
                Global.imeService.softKeyboardView.invalidate();
            } else {
                Global.imeService.candidateView.invalidate();
            }
        }
    }

    /**
     * Drops references only; the cells' pressed flags are left as they are.
     */
    private void reset() {
        pressedCell = null;
        previousCell = null;
        clickCell = null;
    }

    /**
     * Finds a {@link ISlidingCell} at <code>(x,y)</code>, which is in canvas
     * coordinate system.
     *
     * @param x X-axis position.
     * @param y Y-axis position.
     * @return The cell at the point, or null.
     */
    public ISlidingCell findCellAt(int x, int y) {
        // With top 100, bottom 180 and tolerance 0, a touch at y 99 misses and y 180 hits; x is
        // made relative to left, e.g. 60 with left 10 gives 50.
        if (visibleWindow == null || clipBounds.top - y > hitTolerance ||
                y - clipBounds.bottom > hitTolerance) {
            return null;
        }
        return visibleWindow.findCellAt(x - clipBounds.left);
    }

    private void setCellPressed(ISlidingCell cell, boolean pressed) {
        if (cell != null) {
            cell.setPressed(pressed);
        }
    }

    /**
     * Releases the press of pressedCell unless it is the same object as previousCell.
     */
    private void updatePressState() {
        if (previousCell != pressedCell) {
            unpressCell(pressedCell);
        }
    }

    private void unpressCell(ISlidingCell cell) {
        if (cell != null) {
            cell.setPressed(false);
        }
    }

    /**
     * Ends the gesture: clears the drag flag and releases the tracker so the next ACTION_DOWN
     * obtains a new one.
     */
    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Our version of View.getScrollX.
     *
     * @return The current scrolling x-offset of the visible window.
     */
    public int getScrollX() {
        return visibleWindow.getScrollOffset();
    }

    /**
     * True from the start of a finger drag or fling until computeScroll sees an idle scroller.
     */
    public boolean isScrolling() {
        return scrollState != SCROLL_NONE;
    }
}
