/*
 * Pages adapter views horizontally. Each item takes one page of `pageWidth` pixels, and moving
 * between pages changes the view's own scrollX. `onLayout` must run first to size the pages; until
 * it does, layout and scroll callbacks do nothing. `onScrollChanged` turns scrollX into a
 * fractional `currentPosition`, notifies the listener and calls `layoutChildren`. `layoutChildren`
 * attaches the one or two pages under that position, using a two-slot weak cache keyed by position
 * parity. `dispatchTouchEvent` drags the content with the finger, and on release `settleScroll`
 * starts a Scroller animation that `computeScroll` then drives frame by frame.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.lang.ref.WeakReference;

public class PageGalleryView extends AdapterView<BaseAdapter> {

    /**
     * Two cache slots indexed by position % 2; at most two adjacent pages (floor and ceil of
     * `currentPosition`) are shown at once, and adjacent integers differ in parity, so they never
     * share a slot.
     */
    private WeakReference<View>[] cachedViews = new WeakReference[2];
    /**
     * Adapter position held by each slot; it is set to -1 after a data change so `getViewAt`
     * misses and views are fetched again.
     */
    private int[] cachedPositions = new int[2];
    private int viewWidth;
    private int viewHeight;
    private int contentHeight;
    /**
     * Width inside the horizontal padding; one page spans this many scroll pixels, so scrollX /
     * `pageWidth` is the fractional page.
     */
    private int pageWidth;
    /**
     * Range of pages laid out last time; -1 forces the next `layoutChildren` to rebuild.
     */
    private int firstPage;
    private int lastPage;

    private BaseAdapter adapter;
    private AdapterDataSetObserver adapterObserver;
    private ViewGroup.LayoutParams childLayoutParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
    );
    private OnItemSelectedListener onItemSelectedListener;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Fractional page under the scroll offset, e.g. scrollX 540 with `pageWidth` 360 gives 1.5, so
     * pages 1 and 2 are visible.
     */
    private float currentPosition = 0;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean hasMoved;

    public PageGalleryView(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public PageGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setSelection(int position) {
        // Jumps without animation; `scrollTo` clamps out-of-range positions.
        scrollTo(pageWidth * position, 0);
    }

    @Override
    public View getSelectedView() {
        getViewAt(Math.round(currentPosition));
        return null;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // Detaches from the previous adapter so its changes no longer reach this view; the same
        // observer instance is reused.
        if (adapterObserver != null && this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.adapter = adapter;
        if (adapterObserver == null) {
            adapterObserver = new AdapterDataSetObserver();
        }
        this.adapter.registerDataSetObserver(adapterObserver);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void scrollBy(int x, int y) {
        // The vertical argument is ignored because paging is horizontal only.
        scrollTo(getScrollX() + x, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Allowed range runs from 0 to the last page's left edge, e.g. 5 items with `pageWidth`
        // 300 give 0..1200; with zero items max goes negative and the second check pins x to 0.
        int max = adapter == null ? 0 : (adapter.getCount() - 1) * pageWidth;
        if (x > max) {
            x = max;
        }
        if (x < 0) {
            x = 0;
        }
        super.scrollTo(x, 0);
    }

    @Override
    public void computeScroll() {
        // Called during drawing; while the Scroller is running it applies the current x and asks
        // for another frame 10 ms later.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateDelayed(10);
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Setting the range to -1 makes `layoutChildren` re-lay every visible child for the new
        // page size.
        if (changed) {
            viewWidth = r - l;
            viewHeight = b - t;
            pageWidth = viewWidth - getPaddingLeft() - getPaddingRight();
            contentHeight = viewHeight - getPaddingTop() - getPaddingBottom();
            firstPage = -1;
            lastPage = -1;
            layoutChildren();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Skipped until `onLayout` has sized the pages, which also avoids dividing by zero.
        if (pageWidth > 0 && contentHeight > 0) {
            float position = l / (float) pageWidth;
            int newPage = Math.round(position);
            if (newPage != Math.round(currentPosition) && onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(
                        this,
                        getViewAt(newPage),
                        newPage,
                        adapter == null ? newPage : adapter.getItemId(newPage)
                );
            }
            currentPosition = position;
            // Scrolling can bring a new page into view, so the children are re-laid.
            layoutChildren();
        }
    }

    private void layoutChildren() {
        if (adapter == null || adapter.getCount() == 0 || pageWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // Visible pages are floor..ceil of the position, clamped to the item range, e.g. 1.5 with
        // 4 items gives 1..2 and exactly 2.0 gives 2..2.
        int minIndex = currentPosition > 0 ? (int) Math.floor(currentPosition) : 0;
        int maxIndex = currentPosition < adapter.getCount() - 1
                ? (int) Math.ceil(currentPosition) : adapter.getCount() - 1;

        // Children only need placing when the range changes; between changes, scrollX alone moves
        // them.
        if (minIndex != firstPage || maxIndex != lastPage) {
            firstPage = minIndex;
            lastPage = maxIndex;

            // Out-of-range views are detached first, so their slots can be handed to the adapter
            // below.
            for (int i = 0; i < 2; i++) {
                View cachedView = getViewInSlot(i);
                int cachedIndex = cachedPositions[i];
                if (cachedView != null && (cachedIndex < firstPage || cachedIndex > lastPage)) {
                    if (cachedView.getParent() != null) {
                        removeViewInLayout(cachedView);
                    }
                }
            }

            for (int i = minIndex; i <= maxIndex; i++) {
                View childView = getViewAt(i);
                if (childView == null) {
                    // Passes the slot's previous view, already detached above, as convertView so
                    // the adapter can rebind it.
                    childView = adapter.getView(i, getViewInSlot(getSlotIndex(i)), this);
                    cacheView(i, childView);
                }
                // A cache hit may already be attached, so the view is only added when it has no
                // parent.
                if (childView.getParent() == null) {
                    addViewInLayout(childView, -1, childLayoutParams);
                }
                // AT_MOST lets a child be smaller than the page; it is then centred.
                childView.measure(
                        MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST)
                );
                // Positions are in scroll-content coordinates with page i starting at i *
                // `pageWidth`, e.g. `pageWidth` 300 and a 200-wide child on page 2 give x 650.
                int childX = i * pageWidth + (pageWidth - childView.getMeasuredWidth()) / 2;
                int childY = (contentHeight - childView.getMeasuredHeight()) / 2;
                childView.layout(
                        childX,
                        childY,
                        childX + childView.getMeasuredWidth(),
                        childY + childView.getMeasuredHeight()
                );
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Obtained lazily here and released in `settleScroll`.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                hasMoved = false;
                // A new touch halts any settle animation so the finger takes over from the current
                // offset.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Scrolls by the finger's movement since the previous event; moving right lowers
                // scrollX.
                scrollBy((int)(lastX - event.getX()), 0);
                settleScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy((int)(lastX - event.getX()), 0);
                break;
        }

        // Kept for the next event's delta and for the hit test below.
        lastX = event.getX();
        lastY = event.getY();

        // Until the finger travels more than 4 dp from the down point, events also go to the
        // children so taps reach them.
        if (!hasMoved) {
            if (Math.hypot(lastX - downX, lastY - downY) > TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4,
                    getResources().getDisplayMetrics()
            )) {
                hasMoved = true;
            } else {
                super.dispatchTouchEvent(event);
                return true;
            }
            // once dragging starts, send a cancel to the children under the touch point
            int savedAction = event.getAction();
            event.setAction(MotionEvent.ACTION_CANCEL);
            // Same visible range as in `layoutChildren`.
            int minIndex = currentPosition > 0 ? (int) Math.floor(currentPosition) : 0;
            int maxIndex = currentPosition < adapter.getCount() - 1
                    ? (int) Math.ceil(currentPosition) : adapter.getCount() - 1;
            for (int i = minIndex; i <= maxIndex; i++) {
                View child = getViewAt(i);
                // Adds scrollX to the touch x to compare it with child bounds, which are in
                // content coordinates.
                if (child != null && lastX + getScrollX() >= child.getLeft()
                        && lastX + getScrollX() <= child.getRight()
                        && lastY >= child.getTop() && lastY <= child.getBottom()) {
                    // Translates the shared event into child coordinates (children sit at their
                    // page's scroll offset) and back, so later use sees the original location.
                    event.offsetLocation(getScrollX() - child.getLeft(), -child.getTop());
                    child.dispatchTouchEvent(event);
                    event.offsetLocation(child.getLeft() - getScrollX(), child.getTop());
                }
            }
            // Restores the action so callers see the event unchanged.
            event.setAction(savedAction);
        }
        // Every event is consumed, so the whole gesture keeps arriving here.
        return true;
    }

    private void settleScroll() {
        // Default target is the nearest page, e.g. position 1.4 settles on page 1.
        int toX = Math.round(currentPosition) * pageWidth;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            // On a fling faster than 160 dp/s, `fling` only predicts the end point. That point is
            // clamped to the visible range, so a fling moves at most one page: from 1.3, an end at
            // 3.8 clamps to 2. The fling itself is then aborted.
            if (Math.abs(mVelocityTracker.getXVelocity()) > TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    160,
                    getResources().getDisplayMetrics()
            )) {
                int maxX = adapter == null ? 0 : (adapter.getCount() - 1) * pageWidth;
                // Velocity is negated because content scrolls opposite to the finger.
                mScroller.fling(getScrollX(), 0, (int)-mVelocityTracker.getXVelocity(), 0, 0, maxX,
                        0, 0);
                float scrollX = mScroller.getFinalX() / (float)pageWidth;
                int minIndex = currentPosition > 0 ? (int) Math.floor(currentPosition) : 0;
                int maxIndex = currentPosition < adapter.getCount() - 1
                        ? (int) Math.ceil(currentPosition) : adapter.getCount() - 1;
                if (scrollX > maxIndex) {
                    scrollX = maxIndex;
                }
                if (scrollX < minIndex) {
                    scrollX = minIndex;
                }
                toX = Math.round(scrollX) * pageWidth;
                mScroller.abortAnimation();
            }
            // Recycled after each release; the next touch obtains a fresh tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        // A 400 ms animation to the target page, run by `computeScroll` once the invalidate
        // triggers a draw.
        mScroller.startScroll(getScrollX(), getScrollY(), toX - getScrollX(), 0, 400);
        postInvalidate();
    }

    private int getSlotIndex(int position) {
        return position % 2;
    }

    private View getViewInSlot(int slot) {
        return cachedViews[slot] == null ? null : cachedViews[slot].get();
    }

    private View getViewAt(int position) {
        int slot = getSlotIndex(position);
        // Hits only when the slot holds this exact position and its view has not been collected.
        return cachedPositions[slot] == position ? getViewInSlot(slot) : null;
    }

    private void cacheView(int position, View view) {
        int slot = getSlotIndex(position);
        cachedPositions[slot] = position;
        cachedViews[slot] = new WeakReference<>(view);
    }

    class AdapterDataSetObserver extends DataSetObserver {

        private AdapterDataSetObserver() {}

        @Override
        public void onChanged() {
            // Every slot is marked empty and the range reset, so all visible pages are fetched
            // again from the adapter.
            for (int i = 0; i < cachedPositions.length; i++) {
                cachedPositions[i] = -1;
            }
            firstPage = -1;
            lastPage = -1;
            layoutChildren();
            postInvalidate();
        }

        @Override
        public void onInvalidated() {
            for (int i = 0; i < cachedPositions.length; i++) {
                cachedPositions[i] = -1;
            }
            firstPage = -1;
            lastPage = -1;
            // Drops every child and returns to the first page.
            removeAllViewsInLayout();
            scrollTo(0, 0);
        }
    }

}
