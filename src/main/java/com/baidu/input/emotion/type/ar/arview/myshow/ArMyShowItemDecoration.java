/*
 * Sets spacing for a three-column grid: wide outer margins on the first and last columns, even
 * side gaps on the middle column, and a 27-pixel bottom gap under every cell.
 */
package com.baidu.input.emotion.type.ar.arview.myshow;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 规整item分割线，已弃用
 */

@Deprecated
public class ArMyShowItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        // Position 4 gives 4 % 3 == 1, so the middle-column branch applies; an unknown position of
        // -1 gives -1 and falls into the same branch.
        if (position % 3 == 0) {
            rect.set(51, 0, 0, 27);
        } else if (position % 3 == 2) {
            rect.set(0, 0, 51, 27);
        } else {
            rect.set(27, 0, 27, 27);
        }
        rect.bottom = 27;
    }
}
