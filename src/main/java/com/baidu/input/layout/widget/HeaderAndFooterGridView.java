package com.baidu.input.layout.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose header and footer views each take a whole row above and below the items.
 */
public class HeaderAndFooterGridView extends GridView {
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private RowAdapter rowAdapter;

    public HeaderAndFooterGridView(Context context) {
        super(context);
    }

    public HeaderAndFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footers.add(view);
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    public boolean removeHeaderView(View view) {
        boolean removed = headers.remove(view);
        if (removed && rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (rowAdapter != null) {
            rowAdapter.release();
        }
        rowAdapter = adapter == null ? null : new RowAdapter(adapter);
        super.setAdapter(rowAdapter);
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    /**
     * Lays out a header or footer over the full width of the grid.
     */
    private class RowFrame extends FrameLayout {
        RowFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderAndFooterGridView.this.getMeasuredWidth()
                    - HeaderAndFooterGridView.this.getPaddingLeft() - HeaderAndFooterGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class RowAdapter extends BaseAdapter {
        private final ListAdapter items;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        RowAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer);
        }

        void release() {
            items.unregisterDataSetObserver(observer);
        }

        private int itemCells() {
            int count = items.getCount();
            int cols = columns();
            return footers.isEmpty() ? count : (count + cols - 1) / cols * cols;
        }

        @Override
        public int getCount() {
            return (headers.size() + footers.size()) * columns() + itemCells();
        }

        /**
         * The header or footer the cell belongs to, or null for an item cell.
         */
        private View rowViewAt(int position) {
            int cols = columns();
            int headerCells = headers.size() * cols;
            if (position < headerCells) {
                return headers.get(position / cols);
            }
            int footerPos = position - headerCells - itemCells();
            return footerPos >= 0 ? footers.get(footerPos / cols) : null;
        }

        private int itemIndex(int position) {
            return position - headers.size() * columns();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = itemIndex(position);
            return rowViewAt(position) == null && index < items.getCount() && items.isEnabled(index);
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return rowViewAt(position) == null && index < items.getCount() ? items.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return rowViewAt(position) == null && index < items.getCount() ? items.getItemId(index) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int index = itemIndex(position);
            if (rowViewAt(position) != null || index >= items.getCount()) {
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            return items.getItemViewType(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = rowViewAt(position);
            if (row == null) {
                int index = itemIndex(position);
                if (index < items.getCount()) {
                    return items.getView(index, convertView, parent);
                }
                View blank = new View(parent.getContext());
                blank.setMinimumHeight(0);
                return blank;
            }
            if (position % columns() != 0) {
                View blank = new View(parent.getContext());
                blank.setMinimumHeight(row.getMeasuredHeight());
                return blank;
            }
            if (row.getParent() instanceof ViewGroup) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            RowFrame frame = new RowFrame(parent.getContext());
            frame.addView(row);
            return frame;
        }
    }
}
