package com.baidu.input.emotion.type.ar.armake.view.recordbutton;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal carousel: the item at the scroll position sits in the middle at full size, and up to
 * itemCount items on each side follow it, spaced scale item widths plus itemSpace apart and
 * shrinking towards minScale with their distance from the middle.
 */
public class ScaleLayoutManager extends RecyclerView.LayoutManager {

    private final int itemSpace;
    private final int itemCount;
    private final float scale;
    private final float minScale;

    private OrientationHelper helper;
    private int itemWidth;
    private int itemHeight;
    private float interval;
    private float offset;

    private ScaleLayoutManager(Builder builder) {
        itemSpace = builder.itemSpace;
        itemCount = builder.itemCount;
        scale = builder.scale;
        minScale = builder.minScale;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        if (helper == null) {
            helper = OrientationHelper.createHorizontalHelper(this);
        }
        View first = recycler.getViewForPosition(0);
        measureChildWithMargins(first, 0, 0);
        itemWidth = helper.getDecoratedMeasurement(first);
        itemHeight = helper.getDecoratedMeasurementInOther(first);
        recycler.recycleView(first);
        interval = itemWidth * scale + itemSpace;
        offset = clampOffset(offset, state.getItemCount());
        layoutItems(recycler, state.getItemCount());
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        float target = clampOffset(offset + dx, state.getItemCount());
        int consumed = (int) (target - offset);
        offset = target;
        layoutItems(recycler, state.getItemCount());
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        offset = position * interval;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollBy((int) (clampOffset(position * interval, state.getItemCount()) - offset), 0);
    }

    /**
     * The item nearest the middle.
     */
    public int getCurrentPosition() {
        return interval == 0 ? 0 : Math.round(offset / interval);
    }

    private float clampOffset(float value, int count) {
        return Math.max(0, Math.min(value, (count - 1) * interval));
    }

    private void layoutItems(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        int current = getCurrentPosition();
        int top = (getHeight() - itemHeight) / 2;
        for (int position = Math.max(0, current - itemCount);
             position <= Math.min(count - 1, current + itemCount); position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            float distance = position * interval - offset;
            int left = (int) ((getWidth() - itemWidth) / 2f + distance);
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight);
            float fraction = interval == 0 ? 0 : Math.min(1f, Math.abs(distance) / interval);
            float itemScale = 1f - (1f - minScale) * fraction;
            view.setScaleX(itemScale);
            view.setScaleY(itemScale);
        }
    }

    public static class Builder {
        private final int itemSpace;
        private int itemCount = 1;
        private float scale = 1f;
        private float minScale = 1f;

        public Builder(Context context, int itemSpace) {
            this.itemSpace = itemSpace;
        }

        public Builder setItemCount(int itemCount) {
            this.itemCount = itemCount;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setMinScale(float minScale) {
            this.minScale = minScale;
            return this;
        }

        public ScaleLayoutManager build() {
            return new ScaleLayoutManager(this);
        }
    }
}
