/*
 * A horizontally scrolling AdapterView that creates child views only for adapter positions that
 * fit within its width and recycles those that scroll away. Drags add to scrollX, while flings and
 * scrollTo drive a Scroller, and each path requests layout. onLayout clamps scrollX into
 * 0..maxScrollX, removes children that left the screen, adds new ones at either end from the
 * adapter, and places all of them using the scroll delta since the previous layout. firstItemIndex
 * and lastItemIndex bracket the shown positions exclusively, and the click, select and long-press
 * listeners get adapter positions derived from them. Scroll state is shared between the gesture
 * callbacks and layout under the view's monitor.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

    protected ListAdapter adapter;

    protected Scroller mScroller;
    private GestureDetector gestureDetector;
    public boolean enabled = true;
    /**
     * Exclusive bounds: firstItemIndex is the position just before the first child and
     * lastItemIndex the one just after the last, so -1 and 0 mean nothing has been added yet.
     */
    private int firstItemIndex = -1;
    private int lastItemIndex = 0;
    /**
     * scrollX is the target scroll in pixels and prevScrollX its value at the last layout; their
     * difference is how far the children move in the next layout pass.
     */
    protected int scrollX;
    protected int prevScrollX;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    /**
     * Stays at MAX_VALUE until the last adapter item has been added, so scrolling right is not
     * limited before that.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    /**
     * x of the first child's left edge; it changes by each removed or added leading child's width
     * and by each layout delta.
     */
    private int displayedOffset = 0;
    /**
     * Views removed off screen wait here and are passed to the adapter as the convertView for the
     * next item created.
     */
    private Queue<View> recycledViews = new LinkedList<View>();
    /**
     * Set by the adapter observer and consumed in onLayout, which rebuilds the children while
     * keeping the scroll position.
     */
    private boolean dataChanged = false;

    private OnItemsState itemsStateListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public int getLastVisiblePosition() {
        // Turns the exclusive bound into an inclusive adapter position.
        return lastItemIndex - 1;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstItemIndex + 1;
    }

    private synchronized void initView() {
        firstItemIndex = -1;
        lastItemIndex = 0;
        displayedOffset = 0;
        prevScrollX = 0;
        scrollX = 0;
        maxScrollX = Integer.MAX_VALUE;
        mScroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void setOnItemStateListener(OnItemsState listener) {
        itemsStateListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /**
     * onChanged defers the rebuild to the next layout so the scroll position survives, whereas
     * onInvalidated resets everything, scroll included, to the start.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter _adapter) {
        // Detaches the observer from any previous adapter first; the new adapter is expected to be
        // non-null since it is registered directly.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        adapter = _adapter;
        adapter.registerDataSetObserver(adapterObserver);
        reset();
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Children without layout params get match-parent params; each child is measured with this
        // view's current width and height as upper bounds.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }

        // viewPos -1 appends and 0 inserts at the front, which keeps child order equal to adapter
        // order.
        addViewInLayout(child, viewPos, params, true);
        final int itemWidth = getWidth();
        child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top,
                                         int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter == null) {
            return;
        }

        // Rebuilds from scratch but restores the old scroll. initView zeroes prevScrollX, so after
        // scrolling to 300 the dx is -300: items are added from position 0 until they reach 300
        // plus the width, then shifted left by 300.
        if (dataChanged) {
            int oldCurrentX = prevScrollX;
            initView();
            removeAllViewsInLayout();
            scrollX = oldCurrentX;
            dataChanged = false;
        }

        // While a fling or scrollTo animation runs, the scroller's current x replaces scrollX.
        if (mScroller.computeScrollOffset()) {
            scrollX = mScroller.getCurrX();
        }
        // Clamps the scroll and reports edges: at 0 the start has nothing more, strictly between
        // both ends have more, and at or past maxScrollX the end has nothing more. Stopping the
        // scroller at either end ends an animation that overshot.
        if (scrollX <= 0) {
            scrollX = 0;
            mScroller.forceFinished(true);
            if (null != itemsStateListener) {
                itemsStateListener.onStartEdgeState(false);
            }
        } else if (scrollX > 0 && scrollX < maxScrollX) {
            if (null != itemsStateListener) {
                itemsStateListener.onStartEdgeState(true);
                itemsStateListener.onEndEdgeState(true);
            }
        } else if (scrollX >= maxScrollX) {
            scrollX = maxScrollX;
            mScroller.forceFinished(true);
            if (null != itemsStateListener) {
                itemsStateListener.onEndEdgeState(false);
            }
        }

        // dx is negative when content moves left. Example: prevScrollX 100 and scrollX 140 give dx
        // -40, so every child shifts 40 pixels left.
        int dx = prevScrollX - scrollX;
        // Order matters: off-screen children are dropped first, the gaps are filled from the
        // children that remain, then everything is positioned from displayedOffset.
        removeOffscreenChildren(dx);
        fillList(dx);
        layoutChildren(dx);

        prevScrollX = scrollX;
        // An unfinished animation re-requests layout on the next message-loop turn, which is what
        // advances it frame by frame.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(final int dx) {
        // The right fill starts at the last child's right edge plus its right padding, or 0 when
        // there are no children; the left fill starts at the first child's left edge minus its
        // left padding.
        int pos = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            pos = child.getRight() + child.getPaddingRight();
        }
        addViewsRight(pos, dx);

        child = getChildAt(0);
        if (child != null) {
            pos = child.getLeft() - child.getPaddingLeft();
        } else {
            pos = 0;
        }

        addViewsLeft(pos, dx);
    }

    private void addViewsRight(int pos, final int dx) {
        int viewPos = -1;
        // Adds items while the next item's left edge, after this pass's shift, is still inside the
        // view and the adapter has more.
        while (((pos + dx) < getWidth()) && (lastItemIndex < adapter.getCount())) {
            final View child = adapter.getView(lastItemIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, viewPos);
            pos += (child.getMeasuredWidth() + child.getPaddingRight());
            pos += child.getPaddingLeft();

            // Once the last adapter item is added, maxScrollX becomes the scroll at which its
            // right edge meets the view's right edge. Example: prevScrollX 0, content ending at
            // 900 in a 600-wide view gives 300, and content narrower than the view is clamped to
            // 0.
            if (lastItemIndex == adapter.getCount() - 1) {
                maxScrollX = prevScrollX + pos - getWidth();
            }
            if (maxScrollX < 0) {
                maxScrollX = 0;
            }
            lastItemIndex++;
        }
    }

    private void addViewsLeft(int pos, final int dx) {
        int viewPos = 0;
        // Walks firstItemIndex down toward 0 while space left of the first child is visible;
        // displayedOffset moves left by each added width so layoutChildren starts at the new first
        // child.
        while (((pos + dx) > 0) && (firstItemIndex >= 0)) {
            final View child = adapter.getView(firstItemIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, viewPos);
            pos -= child.getMeasuredWidth();
            firstItemIndex--;
            displayedOffset -= child.getMeasuredWidth();
        }
    }

    private void removeOffscreenChildren(final int dx) {
        View child = getChildAt(0);
        // Leading children whose right edge would end at or before 0 after the shift are recycled,
        // advancing firstItemIndex and displayedOffset.
        while (child != null && (child.getRight() + dx) <= 0) {
            int childWidth = child.getMeasuredWidth();
            displayedOffset += childWidth;
            recycledViews.offer(child);
            removeViewInLayout(child);
            firstItemIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // Trailing children whose left edge would start at or past the width are recycled, pulling
        // lastItemIndex back.
        while (child != null && (child.getLeft() + dx) >= getWidth()) {
            final int i = getChildCount() - 1;
            recycledViews.offer(child);
            removeViewInLayout(child);
            lastItemIndex--;
            child = getChildAt(i - 1);
        }
    }

    private void layoutChildren(final int dx) {

        final int count = getChildCount();
        if (count > 0) {
            // The delta is applied here, after removals and additions, so every child moves by it
            // in one place.
            displayedOffset += dx;
            int left = displayedOffset;

            for (int index = 0; index < count; index++) {
                final View child = getChildAt(index);
                final int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += (childWidth + child.getPaddingRight());
                left += child.getPaddingLeft();
            }
        }
    }

    public synchronized void scrollTo(final int x) {
        // Animates from the current scroll to x; x is not clamped here, and onLayout clamps it to
        // 0..maxScrollX.
        mScroller.startScroll(scrollX, 0, x - scrollX, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the gesture detector always sees it too, so scrolling
        // works even over children that consume touches.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    protected boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                              final float velocityY) {
        synchronized (HorizontalListView.this) {
            // Velocity is negated because a leftward fling has negative velocity but must increase
            // scrollX; the fling is bounded to 0..maxScrollX.
            mScroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
        }
        requestLayout();

        return true;
    }

    protected boolean onDown(final MotionEvent e) {
        // A touch down halts any running fling, and returning true lets the detector keep
        // delivering the gesture.
        mScroller.forceFinished(true);
        return true;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which raises scrollX and moves
                // content left.
                scrollX += (int) distanceX;
            }
            requestLayout();

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Child index i maps to adapter position firstItemIndex + 1 + i, and only the first
            // child containing the tap is reported.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isEventWithinView(e, child)) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(HorizontalListView.this, child, firstItemIndex + 1 + i,
                                adapter.getItemId(i + firstItemIndex + 1));
                    }
                    break;
                }

            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isEventWithinView(e, child)) {
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(HorizontalListView.this, child,
                                firstItemIndex + 1 + i, adapter.getItemId(i + firstItemIndex + 1));
                    }
                    break;
                }

            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (isEventWithinView(e, child)) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(HorizontalListView.this, child,
                                firstItemIndex + 1 + i, adapter.getItemId(i + firstItemIndex + 1));
                    }
                    break;
                }

            }
        }

        // Compares raw screen coordinates with the child's on-screen bounds, widened on the right
        // by its right padding.
        private boolean isEventWithinView(MotionEvent e, View child) {
            Rect viewRect = new Rect();
            int[] childPosition = new int[2];
            child.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + child.getWidth() + child.getPaddingRight();
            int top = childPosition[1];
            int bottom = top + child.getHeight();
            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
        }
    };

    /**
     * hasMore false means the list rests at that edge; true means content lies beyond it.
     */
    public interface OnItemsState {
        void onStartEdgeState(boolean hasMore);
        void onEndEdgeState(boolean hasMore);
    }
}
