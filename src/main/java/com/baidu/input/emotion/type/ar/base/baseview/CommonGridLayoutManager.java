/*
 * Grid layout manager that sizes cells from its own width. Each layout pass divides the available
 * width evenly among the columns, sets the height to 1.33 times the width, and hands both to the
 * adapter before the children are laid out.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonAdapter;

public class CommonGridLayoutManager extends GridLayoutManager {
    protected ArCommonAdapter adapter;
    private int numColumns;
    private int spanWidth;// 动态计算的span宽度
    private int spanHeight;

    public CommonGridLayoutManager(Context context, int spanCount, ArCommonAdapter adapter) {
        super(context, spanCount);
        this.numColumns = spanCount;
        this.adapter = adapter;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With zero items or during pre-layout, the superclass layout is not run. Example: width
        // 1080, no padding and 3 columns give cells of 360 by 478 (478.8 truncated by the int
        // cast).
        if (state.getItemCount() != 0 && !state.isPreLayout()) {
            spanWidth = computeColumnWidth() / numColumns;
            spanHeight = (int) (spanWidth * 1.33f);
            adapter.setItemSize(spanWidth, spanHeight);
            super.onLayoutChildren(recycler, state);
        }
    }

    public int computeColumnWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();

    }

}
