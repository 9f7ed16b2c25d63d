package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.baidu.input.layout.widget.onbottomload.OnBottomLoadListView;
import com.baidu.input.layout.widget.pulltorefresh.PullToRefreshListView;

/**
 * Pull-to-refresh list whose inner view is an OnBottomLoadListView.
 */
public class PullToRefreshHeaderListView extends PullToRefreshListView {

    public PullToRefreshHeaderListView(Context context, int mode) {
        super(context, mode);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        OnBottomLoadListView listView = new OnBottomLoadListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }
}
