package com.baidu.input.ime.front.expandable;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * The space below the last row. While a row is open for editing it is as high as the list, so
 * even the last row can scroll up to the top; otherwise it is empty.
 */
public class ExpandableFooterView extends View {

    public ExpandableFooterView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
    }

    private void setHeight(int height) {
        getLayoutParams().height = height;
        requestLayout();
    }

    public void onItemExpanded() {
        setHeight(getParent() instanceof View ? ((View) getParent()).getHeight() : 0);
    }

    public void refreshState() {
        setHeight(0);
    }
}
