/*
 * Base for the cell-view factories that StoreAdapter uses. Subclasses create and bind one cell
 * view per StoreResInfo, report the base cell size the adapter uses to choose row and column
 * counts, and receive the resulting cell size.
 */
package com.baidu.input.layout.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbsStoreInflater {

    protected Context mContext;
    protected LayoutInflater inflater;

    public abstract View createItemView();

    /**
     * 在View绑定数据后回调
     *
     * @param view 绑定数据后的View
     */
    public void onItemBound(View view, int position) {
    }

    public abstract void bindItemView(View view, StoreResInfo info);

    public abstract int getBaseWidth();

    public abstract int getBaseHeight();

    public abstract void setItemWidth(int width);

    public abstract void setItemHeight(int height);

    public AbsStoreInflater(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

}
