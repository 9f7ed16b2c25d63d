/*
 * Arranges RecyclerView items left to right, wrapping to a new row when the next item would
 * overflow the width inside the padding, and scrolls the result vertically. onLayoutChildren
 * measures every item, stores a Rect per adapter position in itemRects and groups items into Row
 * objects. finishCurrentRow pushes shorter items down to centre them in their row before storing
 * it. layoutVisibleRows then attaches and places views at their stored rects shifted up by
 * scrollOffset, and scrollVerticallyBy clamps the offset and repeats that placement. Rows,
 * itemRects, totalHeight and scrollOffset are written by layout and read by scrolling, so
 * scrolling relies on an earlier layout pass.
 */
package com.baidu.input.layout.store.search.tag;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {
  private static final String TAG = FlowLayoutManager.class.getSimpleName();

  final FlowLayoutManager owner = this;
  /**
   * Pixels the content is scrolled down; subtracted from every stored top when placing views and
   * kept within 0 to totalHeight minus the visible height.
   */
  private int scrollOffset = 0;
  private int width;
  private int height;
  private int left;
  private int right;
  private int top;
  /**
   * Row width limit: width minus left and right padding.
   */
  private int availableWidth;
  /**
   * Sum of all row heights, raised to at least the visible height after layout.
   */
  private int totalHeight = 0;
  private Row currentRow = null;
  private List<Row> rows = null;
  /**
   * Keyed by adapter position; Rect objects are reused across layout passes and mutated in place.
   */
  private SparseArray<Rect> itemRects;

  /**
   * One wrapped line of items in left-to-right order; top and maxHeight are in content pixels,
   * before scrollOffset is applied.
   */
  public class Row {
    float top;
    float maxHeight;
    List<Item> items = new ArrayList<>();

    public void setTop(float top) {
      this.top = top;
    }

    public void setMaxHeight(float maxHeight) {
      this.maxHeight = maxHeight;
    }

    public void addItem(Item item) {
      this.items.add(item);
    }
  }

  public class Item {
    /**
     * Decorated measured height, used to centre the item inside its row.
     */
    int height;
    View view;
    Rect rect;

    public void setRect(Rect rect) {
      this.rect = rect;
    }

    public Item(int height, View view, Rect rect) {
      this.height = height;
      this.view = view;
      this.rect = rect;
    }
  }

  public FlowLayoutManager() {
    super();
    this.currentRow = new Row();
    this.rows = new ArrayList<>();
    this.itemRects = new SparseArray<>();
    // Auto-measure lets the RecyclerView size itself with wrap_content by running this layout.
    this.setAutoMeasureEnabled(true);
    this.rows.clear();
  }

  @Override
  public RecyclerView.LayoutParams generateDefaultLayoutParams() {
    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    // With no items it returns at once, leaving rows and attached views as they were.
    if (getItemCount() <= 0)
      return;
    rows.clear();
    int rowUsedWidth = 0;
    int rowMaxHeight = 0;
    if (state.isPreLayout()) {
      return;
    }
    // Scrapping every attached view leaves no children, so the size and padding below are re-read
    // on each pass.
    detachAndScrapAttachedViews(recycler);
    if (getChildCount() == 0) {
      width = getWidth();
      height = getHeight();
      left = getPaddingLeft();
      right = getPaddingRight();
      top = getPaddingTop();

      availableWidth = width - left - right;
    }
    totalHeight = 0;
    int cTop = top;
    currentRow = new Row();
    for (int i = 0; i < getItemCount(); i++) {
      Log.d(TAG, "index:" + i);
      View child = recycler.getViewForPosition(i);
      if (View.GONE == child.getVisibility()){
        continue;
      }
      measureChildWithMargins(child, 0, 0);
      int childWidth = getDecoratedMeasuredWidth(child);
      int childHeight = getDecoratedMeasuredHeight(child);
      // Fit test, e.g. availableWidth 300 with 250 used: a 50-wide child fits exactly at 300, a
      // 60-wide child gives 310 and wraps.
      if (rowUsedWidth + childWidth <= availableWidth) {
        int cLeft = left + rowUsedWidth;
        Rect rect = itemRects.get(i);
        if (rect == null)
          rect = new Rect();
        rect.set(cLeft, cTop, cLeft + childWidth, cTop + childHeight);
        itemRects.put(i, rect);
        rowUsedWidth += childWidth;
        rowMaxHeight = Math.max(rowMaxHeight, childHeight);
        currentRow.addItem(new Item(childHeight, child, rect));
        currentRow.setTop(cTop);
        currentRow.setMaxHeight(rowMaxHeight);
      } else {
        // Closes the previous row, then moves cTop down by that row's tallest height before
        // placing this child at the left edge.
        finishCurrentRow();
        cTop += rowMaxHeight;
        totalHeight += rowMaxHeight;
        int cLeft = left;
        Rect rect = itemRects.get(i);
        if (rect == null)
          rect = new Rect();
        rect.set(cLeft, cTop, cLeft + childWidth, cTop + childHeight);
        itemRects.put(i, rect);
        currentRow.addItem(new Item(childHeight, child, rect));
        currentRow.setTop(cTop);
        currentRow.setMaxHeight(childHeight);
        rowMaxHeight = childHeight;
        rowUsedWidth = childWidth;
      }
      // The last item closes the final row, whose height is only added here.
      if (i == getItemCount() - 1) {
        finishCurrentRow();
        totalHeight += rowMaxHeight;
      }
    }
    // Keeps totalHeight minus the visible height from going negative, so the scroll range starts
    // at zero.
    totalHeight = Math.max(totalHeight, getVisibleHeight());
    layoutVisibleRows(recycler, state);
  }

  private void layoutVisibleRows(RecyclerView.Recycler recycler, RecyclerView.State state) {

    if (state.isPreLayout()) {
      return;
    }

    // The frame reaches from the top padding to totalHeight plus the bottom padding, in content
    // coordinates.
    Rect displayFrame = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
            totalHeight + getPaddingBottom());
    for (int i = 0; i < rows.size(); i++) {
      Row row = rows.get(i);
      float viewStart = row.top;
      float viewEnd = viewStart + row.maxHeight;
      // A row is placed when its vertical span overlaps the frame.
      if (viewStart < displayFrame.bottom && displayFrame.top < viewEnd) {
        List<Item> items = row.items;
        for (int j = 0; j < items.size(); j++) {
          View child = items.get(j).view;
          measureChildWithMargins(child, 0, 0);
          addView(child);
          Rect r = items.get(j).rect;
          // Stored rects are in content coordinates; subtracting scrollOffset converts them to
          // screen positions.
          layoutDecoratedWithMargins(child, r.left, r.top - scrollOffset, r.right, r.bottom - scrollOffset);
        }
      }
    }
  }

  // Vertically centres each item of the current row, then stores the row and starts a new one.
  private void finishCurrentRow() {
    List<Item> items = currentRow.items;
    for (int j = 0; j < items.size(); j++) {
      Item item = items.get(j);
      View child = item.view;
      // Adapter position indexes itemRects, since the item's own rect is the same object stored
      // there.
      int position = getPosition(child);
      float vT = itemRects.get(position).top;
      // Centring example: row top 100, maxHeight 60, item height 40 gives target top 100 + 10 =
      // 110, so an item at 100 moves to 110..150; the tallest item's target equals its top and it
      // is left as is.
      if (vT < currentRow.top + (currentRow.maxHeight - items.get(j).height) / 2) {
        Rect rect = itemRects.get(position);
        if (rect == null) {
          rect = new Rect();
        }
        rect.set(itemRects.get(position).left,
                (int) (currentRow.top + (currentRow.maxHeight - items.get(j).height) / 2),
                itemRects.get(position).right,
                (int) (currentRow.top + (currentRow.maxHeight - items.get(j).height) / 2 + getDecoratedMeasuredHeight(
                        child)));
        itemRects.put(position, rect);
        item.setRect(rect);
        items.set(j, item);
      }
    }
    currentRow.items = items;
    rows.add(currentRow);
    currentRow = new Row();
  }

  @Override
  public boolean canScrollVertically() {
    return true;
  }

  @Override
  public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
    // Clamp example: totalHeight 1000, visible 400, offset 550 and dy 100 give dy 50 and a final
    // offset of 600.
    Log.d("TAG", "totalHeight:" + totalHeight);
    detachAndScrapAttachedViews(recycler);
    if (scrollOffset + dy < 0) {
      dy = -scrollOffset;
    } else if (scrollOffset + dy > totalHeight - getVisibleHeight()) {
      dy = totalHeight - getVisibleHeight() - scrollOffset;
    }

    scrollOffset += dy;
    offsetChildrenVertical(-dy);
    layoutVisibleRows(recycler, state);
    // Returning less than requested at either end tells RecyclerView the scroll hit an edge.
    return dy;
  }

  private int getVisibleHeight() {
    return owner.getHeight() - owner.getPaddingBottom() - owner.getPaddingTop();
  }
}
