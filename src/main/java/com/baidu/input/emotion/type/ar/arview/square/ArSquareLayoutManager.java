/*
 * Grid layout manager for the square list that makes footer items fill a whole row and reports the
 * column width as the inner width minus 142 pixels.
 */
package com.baidu.input.emotion.type.ar.arview.square;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonAdapter;
import com.baidu.input.emotion.type.ar.base.baseview.CommonGridLayoutManager;

/**
 * 自定义排列组合
 */

public class ArSquareLayoutManager extends CommonGridLayoutManager {

    public ArSquareLayoutManager(Context context, int spanCount, ArCommonAdapter adapter) {
        super(context, spanCount, adapter);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The lookup goes on the RecyclerView's current layout manager, and only if that manager
        // is a GridLayoutManager.
        RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The adapter field comes from the superclass. With a span count of 2, an item of type
            // 1282 takes 2 spans and every other item takes 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // footer item spans the whole row
                    return (adapter.getItemViewType(position) == 1282
                            ? gridLayoutManager.getSpanCount() : 1);
                }
            });
        }
    }

    @Override
    public int computeColumnWidth() {
        // A width of 1080 with no padding gives 938.
        return getWidth() - getPaddingLeft() - getPaddingRight() - 142;
    }

}
