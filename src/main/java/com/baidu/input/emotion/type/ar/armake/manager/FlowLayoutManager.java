/*
 * RecyclerView layout manager that places items left to right, wraps to a new row when the next
 * item would exceed the width inside the padding, and scrolls the content vertically.
 * onLayoutChildren measures every adapter item, stores its frame in itemRects and groups the items
 * into Row objects. finishRow centres each item vertically within its row's tallest height.
 * layoutVisibleRows adds the items of rows that overlap the display rectangle, shifted up by
 * scrollOffset. scrollVerticallyBy clamps the offset between 0 and totalHeight minus the visible
 * content height, then lays the rows out again.
 */
package com.baidu.input.emotion.type.ar.armake.manager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {
    //全局变量，存放所有的Item的行
    private List<Row> rows;
    //当前行
    private Row currentRow;
    private int height;
    private int width;
    private int left;
    private int right;
    private int top;
    private int contentWidth;
    //滚动总距离
    private int scrollOffset = 0;
    //总高度
    private int totalHeight = 0;
    /**
     * Frame for each adapter position in content coordinates, before scrolling; Rect objects are
     * reused across passes.
     */
    private SparseArray<Rect> itemRects;

    public FlowLayoutManager() {
        setAutoMeasureEnabled(true);
        currentRow = new Row();
        rows = new ArrayList<>();
        itemRects = new SparseArray<>();
    }


    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }


    private static final String TAG = FlowLayoutManager.class.getSimpleName();

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items the method returns before rows are cleared, so the previous layout state
        // remains.
        if (getItemCount() <= 0) return;
        rows.clear();
        // During pre-layout the rows are cleared and nothing is placed.
        if (state.isPreLayout()) {
            return;
        }

        // 把所有的子View先Remove掉，根据状态回收
        detachAndScrapAttachedViews(recycler);
        if (getChildCount() == 0) {
            //拿到布局的宽高
            width = getWidth();
            height = getHeight();
            left = getPaddingLeft();
            right = getPaddingRight();
            top = getPaddingTop();
            //实际上我们流式布局所有占的宽度
            contentWidth = width - left - right;

        }
        totalHeight = 0;
        int currentLineTop = top;
        int maxHeightItem = 0;
        int currentLineWidthUsed = 0;
        currentRow = new Row();
        //遍历所有子View
        for (int i = 0; i < getItemCount(); i++) {
            Log.d(TAG, "index:" + i);
            //这里就是从缓存里面取View
            View childAt = recycler.getViewForPosition(i);

            if (View.GONE == childAt.getVisibility()) {
                continue;
            }
            //计算一下这个View的占位大小
            measureChildWithMargins(childAt, 0, 0);
            //本身的宽高
            int childWidth = getDecoratedMeasuredWidth(childAt);
            int childHeight = getDecoratedMeasuredHeight(childAt);

            // An item fits when the used width plus its own width is at most contentWidth. With
            // 1032 available and 900 used, a 120-wide item (1020) stays on the row, while a
            // 140-wide item (1040) starts a new one.
            if (currentLineWidthUsed + childWidth <= contentWidth) {
                //够位置，继续放在当前行
                //找到要摆放的位置
                int currentViewLeft = left + currentLineWidthUsed;

                Rect frame = itemRects.get(i);
                if (frame == null) {
                    frame = new Rect();
                }
                frame.set(currentViewLeft, currentLineTop, currentViewLeft + childWidth, currentLineTop + childHeight);
                itemRects.put(i, frame);
                currentLineWidthUsed = currentLineWidthUsed + childWidth;
                maxHeightItem = Math.max(maxHeightItem, childHeight);

                currentRow.addItem(new Item(childHeight, childAt, frame));
                currentRow.setTop(currentLineTop);
                currentRow.setMaxHeight(maxHeightItem);
            } else {
                //不够位置了，另起一行
                finishRow();
                // The next row starts directly below the tallest item of the row just closed.
                currentLineTop = currentLineTop + maxHeightItem;
                totalHeight = totalHeight + maxHeightItem;
                maxHeightItem = childHeight;
                currentLineWidthUsed = childWidth;
                int childViewLeft = left;

                Rect frame = itemRects.get(i);
                if (frame == null) {
                    frame = new Rect();
                }
                frame.set(childViewLeft, currentLineTop, childViewLeft + childWidth, currentLineTop + childHeight);
                itemRects.put(i, frame);
                currentRow.addItem(new Item(childHeight, childAt, frame));
                currentRow.setTop(currentLineTop);
                currentRow.setMaxHeight(maxHeightItem);
            }
            // The last item closes the final row and adds that row's height to the total.
            if (i == getItemCount() - 1) {
                finishRow();
                totalHeight += maxHeightItem;
            }
        }
        // totalHeight is at least the visible content height, which keeps the scroll range from
        // going negative.
        totalHeight = Math.max(totalHeight, getContentHeight());
        layoutVisibleRows(recycler, state);
    }

    private void layoutVisibleRows(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        // The rectangle is in content coordinates and is not moved by scrollOffset.
        Rect displayRect = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), totalHeight + getPaddingBottom());

        for (int k = 0; k < rows.size(); k++) {
            //拿出当前行的所有的Item
            Row row = rows.get(k);
            float rowTop = row.top;
            float rowBottom = row.top + row.maxHeight;

            // Rows that only touch the rectangle's edge count as outside and are skipped.
            if (rowTop >= displayRect.bottom || displayRect.top >= rowBottom) {
                continue;
            } else {
                //该行在屏幕中可见，展示在屏幕上
                List<Item> views = row.items;
                for (int j = 0; j < views.size(); j++) {
                    View scrap = views.get(j).view;
                    measureChildWithMargins(scrap, 0, 0);
                    addView(scrap);
                    Rect frame = views.get(j).rect;
                    //将这个item布局出来，减去滚动距离
                    layoutDecoratedWithMargins(scrap, frame.left, frame.top - scrollOffset, frame.right, frame.bottom - scrollOffset);
                }
            }
        }
    }

    //每一行数据的包装类
    public class Row {

        float top;
        float maxHeight;//当前行最大高度
        List<Item> items = new ArrayList<>();

        public void setTop(float top) {
            this.top = top;
        }

        public void setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
        }

        public void addItem(Item item) {
            items.add(item);
        }

    }
    /**
     * Moves each item of the current row down to the vertical centre of the row's tallest height,
     * then stores the row and starts a new one. For a row at top 100 with max height 60, a 40-high
     * item at top 100 moves to 110, and its bottom becomes 110 plus its measured height. Only
     * items whose top lies above the centred position are moved, so the tallest item stays where
     * it is.
     */
    private void finishRow() {
        List<Item> items = currentRow.items;
        //调整一下这一行的Item严格居中
        for (int i = 0; i < items.size(); i++) {
            //调整Top
            Item item = items.get(i);
            View view = item.view;
            // The stored frame is found through the view's adapter position.
            int pos = getPosition(view);
            Rect rect=itemRects.get(pos);
            if (rect.top < currentRow.top + (currentRow.maxHeight - items.get(i).height) / 2f) {
                Rect frame = itemRects.get(pos);
                if (frame == null) {
                    frame = new Rect();
                }
                frame.set(itemRects.get(pos).left,
                        (int) (currentRow.top + (currentRow.maxHeight - items.get(i).height) / 2f),
                        itemRects.get(pos).right, (int) (currentRow.top + (currentRow.maxHeight - items.get(i).height) / 2f + getDecoratedMeasuredHeight(view)));
                itemRects.put(pos, frame);
                item.setRect(frame);
                items.set(i, item);
            }
        }
        currentRow.items = items;
        rows.add(currentRow);

        //新建一行
        currentRow = new Row();
    }
    /**
     * Pairs a view with its frame and measured height for use when centring and placing it.
     */
    public class Item {
        View view;
        Rect rect;
        int height;

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        public Item(int height, View view, Rect rect) {
            this.height = height;
            this.view = view;
            this.rect = rect;
        }
    }
    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.d("TAG", "totalHeight:" + totalHeight);
        //实现滚动
        //先把所有的View先remove掉
        detachAndScrapAttachedViews(recycler);
        if (scrollOffset + dy < 0) {
            //指定滚动到最上
            dy = -scrollOffset;
        } else if (scrollOffset + dy > totalHeight - getContentHeight()) {
            //指定滚动到最下
            dy = totalHeight - getContentHeight() - scrollOffset;
        }
        //改变了滚动位置
        scrollOffset += dy;
        offsetChildrenVertical(-dy);
        layoutVisibleRows(recycler, state);
        return dy;
    }

    /**
     * Visible height inside the top and bottom padding.
     */
    private int getContentHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }
}
