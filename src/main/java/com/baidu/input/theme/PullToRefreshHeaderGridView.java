/*
 * Pull-to-refresh grid whose inner grid is an OnBottomLoadGridView, built in createRefreshableView
 * with a fixed view id. getContextMenuInfo delegates to that inner grid, since it is the view that
 * holds the menu info for long-pressed items.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.GridView;

import com.baidu.input.R;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;
import com.baidu.input.layout.widget.pulltorefresh.PullToRefreshGridView;

public class PullToRefreshHeaderGridView extends PullToRefreshGridView
{
    public PullToRefreshHeaderGridView(final Context context) {
        super(context);
    }
    
    public PullToRefreshHeaderGridView(final Context context, final int n) {
        super(context, n);
    }
    
    public PullToRefreshHeaderGridView(final Context context, final AttributeSet set) {
        super(context, set);
    }
    
    @Override
    protected GridView createRefreshableView(final Context context, final AttributeSet set) {
        // The inner grid gets the same attribute set as this outer view.
        final OnBottomLoadGridView onBottomLoadGridView = new OnBottomLoadGridView(context, set);
        onBottomLoadGridView.setId(R.id.ID_PULLTOREFRESH_GRIDVIEW);
        return onBottomLoadGridView;
    }
    
    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast holds because createRefreshableView here always builds an OnBottomLoadGridView.
        return ((OnBottomLoadGridView)this.getRefreshableView()).getContextMenuInfo();
    }
}
