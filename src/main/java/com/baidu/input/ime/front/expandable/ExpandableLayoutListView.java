package com.baidu.input.ime.front.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.baidu.input.R;

/**
 * A list whose rows (an ExpandableLayoutItem with id row) open on a click, one at a time. The open
 * row closes when it is clicked again or scrolled out of sight.
 */
public class ExpandableLayoutListView extends ListView implements AbsListView.OnScrollListener {

    public interface IExpandListener {
        void onExpandStart(View view, int position);

        void onExpandEnd(View view, int position);
    }

    public interface IAutoCollapseListener {
        void onAutoCollapse();
    }

    private int position = -1;
    private IExpandListener expandListener;
    private IAutoCollapseListener autoCollapseListener;

    public ExpandableLayoutListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setExpandListener(IExpandListener listener) {
        this.expandListener = listener;
    }

    public void setAutoCollapseListener(IAutoCollapseListener listener) {
        this.autoCollapseListener = listener;
    }

    /**
     * The position of the open row, or -1.
     */
    public int getPosition() {
        return position;
    }

    public void reset() {
        position = -1;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        ExpandableLayoutItem item = view == null ? null : (ExpandableLayoutItem) view.findViewById(R.id.row);
        if (item != null && item.isEnabled() && getChoiceMode() == CHOICE_MODE_NONE) {
            if (item.isOpened()) {
                item.hideNow();
                this.position = -1;
            } else {
                collapseOpenRow();
                if (expandListener != null) {
                    expandListener.onExpandStart(view, position);
                }
                item.showNow();
                this.position = position;
                if (expandListener != null) {
                    expandListener.onExpandEnd(view, position);
                }
            }
        }
        return super.performItemClick(view, position, id);
    }

    private void collapseOpenRow() {
        if (position < 0) {
            return;
        }
        View openView = getChildAt(position - getFirstVisiblePosition());
        ExpandableLayoutItem openItem = openView == null ? null : (ExpandableLayoutItem) openView.findViewById(R.id.row);
        if (openItem != null) {
            openItem.hideNow();
        }
        position = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (position >= 0 && (position < firstVisibleItem || position >= firstVisibleItem + visibleItemCount)
                && autoCollapseListener != null) {
            autoCollapseListener.onAutoCollapse();
        }
    }
}
