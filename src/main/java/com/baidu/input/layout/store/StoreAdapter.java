/*
 * Lays list items out in pages: each adapter position is one page holding a grid of rowNum ×
 * colNum cells, whose views come from an AbsStoreInflater. The counts are either fixed with
 * setSpan or chosen from the inflater's base cell size whenever setColumnWidth or setRowHeight
 * runs, and both setters pass the resulting cell size back to the inflater. getView reuses a
 * page's cell views through the page's tag and rebuilds its rows on every call.
 */
package com.baidu.input.layout.store;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baidu.input.layout.store.emoji.EmojiStoreInflater;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter<T extends StoreResInfo> extends BaseAdapter {

    /**
     * Allowed span counts for the rows and columns of a page.
     */
    private static final int[] SPAN_COUNTS = { 1, 2, 3, 4, 6 };

    private Context mContext;
    private List<T> items;
    private AbsStoreInflater inflater;
    //order in which items fill a page: HORIZONTAL fills rows first, VERTICAL fills columns first.
    private int orientation = LinearLayout.VERTICAL;

    private int itemWidth, itemHeight;

    private boolean customSpan = false;
    private int rowNum = 1, colNum = 1;

    public StoreAdapter(Context context, AbsStoreInflater inflater) {
        this(context, inflater, null);
    }

    public StoreAdapter(Context context, AbsStoreInflater inflater, List<T> list) {
        mContext = context;
        this.inflater = inflater;
        // A given list is kept by reference, so addItems changes the caller's list.
        items = list != null ? list : new ArrayList<>();

        itemWidth = this.inflater.getBaseWidth();
        itemHeight = this.inflater.getBaseHeight();

        rowNum = colNum = 1;
    }

    public void setColumnWidth(int width) {
        itemWidth = width;
        if (!customSpan) {
            colNum = computeSpanCount(width, inflater.getBaseWidth());
        }
        // Integer division: a 500-pixel width with 4 columns gives 125-pixel cells.
        inflater.setItemWidth(width / colNum);
    }

    public void setRowHeight(int height) {
        itemHeight = height;
        if (!customSpan) {
            rowNum = computeSpanCount(height, inflater.getBaseHeight());
        }
        inflater.setItemHeight(height / rowNum);
    }

    /**
     * Positive values fix the grid and stop the setters from recomputing it; any non-positive
     * value returns to automatic spans. The stored sizes are then reapplied, so the counts and the
     * inflater's cell size update at once.
     */
    public void setSpan(int row, int col) {
        if (row > 0 && col > 0) {
            customSpan = true;
            rowNum = row;
            colNum = col;
        } else {
            customSpan = false;
            rowNum = 1;
            colNum = 1;
        }

        if (itemWidth > 0) {
            setColumnWidth(itemWidth);
        }
        if (itemHeight > 0) {
            setRowHeight(itemHeight);
        }
    }

    /**
     * Picks the largest entry of SPAN_COUNTS whose multiple of base fits in total, or 1 for
     * non-positive input. Example: total 650 with base 120 gives 4, since 4 × 120 = 480 fits and 6
     * × 120 = 720 does not; 5 is never chosen.
     */
    private int computeSpanCount(int total, int base) {
        int span = 1;
        if (total > 0 && base > 0) {
            int idx = 0;
            while (idx < SPAN_COUNTS.length - 1 && SPAN_COUNTS[idx + 1] * base <= total) {
                ++idx;
            }
            span = SPAN_COUNTS[idx];
        }
        return span;
    }

    /**
     * getItem returns the position boxed by this method, not the item itself.
     */
    public Integer boxPosition(int srcPosition) {
        return Integer.valueOf(srcPosition);
    }

    @Override
    public Object getItem(int position) {
        return boxPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        int itemCount = items.size();
        int pageCapacity = rowNum * colNum;
        // Rounds up: 10 items at capacity 6 give 2 pages, and an empty list gives 0.
        int count = itemCount / pageCapacity;
        if (count * pageCapacity < itemCount) {
            ++count;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pageCapacity = rowNum * colNum;

        LinearLayout pageView;
        if (convertView == null) {
            pageView = new LinearLayout(mContext);
            pageView.setOrientation(LinearLayout.VERTICAL);
            pageView.setGravity(Gravity.CENTER);
            pageView.setFocusable(true);
        } else {
            pageView = (LinearLayout) convertView;
            pageView.removeAllViews();
        }

        // The tag holds the page's cell views for reuse. A shorter array is replaced by a larger
        // one that carries over the old views; a longer one is kept, and its extra views are only
        // detached.
        View[] tag = (View[]) pageView.getTag();
        View[] itemViews = tag;
        if (tag == null || tag.length < pageCapacity) {
            itemViews = new View[pageCapacity];
        }
        for (int i = 0; i < itemViews.length; i++){
            if (tag != null && i < tag.length){
                itemViews[i] = tag[i];
            } else {
                itemViews[i] = null;
            }
            if (itemViews[i] == null){
                itemViews[i] = inflater.createItemView();
            }
            // A cell view may still sit in a row built by the previous call, and addView fails for
            // a child that has a parent, so it is detached first.
            if (itemViews[i].getParent() != null){
                ((ViewGroup) itemViews[i].getParent()).removeView(itemViews[i]);
            }
        }

        pageView.setTag(itemViews);

        // Positive sizes give fixed row heights and column widths; otherwise rows and columns
        // share the space by weight 1.
        LinearLayout.LayoutParams rowParams = itemHeight > 0 ?
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight / rowNum)
              : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        LinearLayout.LayoutParams colParams = itemWidth > 0 ?
                new LinearLayout.LayoutParams(itemWidth / colNum, LinearLayout.LayoutParams.WRAP_CONTENT)
              : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        for (int r = 0; r < rowNum; ++r) {
            LinearLayout rowLayout = new LinearLayout(mContext);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);

            for (int c = 0; c < colNum; ++c) {
                // Example with 2 rows and 3 columns: cell r=0, c=1 maps to index 1 when rows fill
                // first, but to index 2 when columns fill first.
                int index = orientation == LinearLayout.HORIZONTAL ?
                        r * colNum + c : c * rowNum + r;
                // Page 1 at capacity 6 covers items 6 to 11. Cells past the end stay in place but
                // invisible, so the grid keeps its shape.
                int pos = position * pageCapacity + index;
                if (pos < items.size()) {
                    if (inflater instanceof EmojiStoreInflater) {
                        ((AbsThumbInflater.ThumbHolder) itemViews[index].getTag())
                                .extraViews[1].setTag(pos);
                    }
                    inflater.bindItemView(itemViews[index], items.get(pos));
                    // onItemBound receives the page index, not the item index pos.
                    inflater.onItemBound(itemViews[index], position);

                    itemViews[index].setVisibility(View.VISIBLE);
                } else {
                    itemViews[index].setVisibility(View.INVISIBLE);
                }
                rowLayout.addView(itemViews[index], colParams);
            }

            pageView.addView(rowLayout, rowParams);
        }

        return pageView;
    }

    /**
     * With append false the contents are replaced. A null array just clears the items, or leaves
     * them unchanged when appending, before the notify.
     */
    public void addItems(T[] items, boolean append) {
        if (!append) {
            this.items.clear();
        }
        for (int i = 0; items != null && i < items.length; i++) {
            this.items.add(items[i]);
        }
        notifyDataSetChanged();
    }

}
