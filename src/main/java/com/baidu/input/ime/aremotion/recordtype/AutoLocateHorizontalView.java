package com.baidu.input.ime.aremotion.recordtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal strip that shows a fixed number of items across its width and always comes to rest
 * with one item in the middle: that item is the selected one.
 */
public class AutoLocateHorizontalView extends RecyclerView {
    private int itemCount = 1;
    private int selectedPosition;
    private int itemWidth;
    private boolean located;
    private OnSelectedPositionChangedListener listener;

    public AutoLocateHorizontalView(Context context) {
        super(context);
    }

    public AutoLocateHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLocateHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * How many items share the width; best odd, so that one sits in the middle.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = Math.max(1, itemCount);
    }

    public void setInitPos(int position) {
        selectedPosition = position;
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Scrolls the item at position into the middle; the listener hears of it when the strip rests.
     */
    public void moveToPosition(int position) {
        if (itemWidth == 0) {
            selectedPosition = position;
            return;
        }
        smoothScrollBy((position - selectedPosition) * itemWidth, 0);
        if (getScrollState() == SCROLL_STATE_IDLE) {
            select(position);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemWidth = w / itemCount;
        int padding = (w - itemWidth) / 2;
        setClipToPadding(false);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        if (!located) {
            located = true;
            post(() -> {
                scrollToPosition(0);
                scrollBy(selectedPosition * itemWidth, 0);
                select(selectedPosition);
            });
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (itemWidth > 0 && child.getLayoutParams().width != itemWidth) {
            child.getLayoutParams().width = itemWidth;
            child.requestLayout();
        }
        child.setSelected(getChildAdapterPosition(child) == selectedPosition);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            if (listener != null) {
                listener.onScrollStarted();
            }
        } else if (state == SCROLL_STATE_IDLE && itemWidth > 0) {
            int position = nearestToMiddle();
            int offset = offsetOf(position);
            if (offset != 0) {
                smoothScrollBy(offset, 0);
            } else {
                select(position);
            }
        }
    }

    private int nearestToMiddle() {
        int middle = getWidth() / 2;
        int best = selectedPosition;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getChildAdapterPosition(child);
            }
        }
        return best;
    }

    private int offsetOf(int position) {
        View child = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position);
        return child == null ? 0 : (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
    }

    private void select(int position) {
        if (position == NO_POSITION) {
            return;
        }
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(getChildAdapterPosition(child) == position);
        }
        if (listener != null) {
            listener.onSelectedPositionChanged(position);
        }
    }

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(int position);

        void onScrollStarted();
    }
}
