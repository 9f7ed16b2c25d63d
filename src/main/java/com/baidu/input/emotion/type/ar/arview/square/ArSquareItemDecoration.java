/*
 * Spaces a two-column grid: even positions get a wide left margin and a narrow right one, odd
 * positions the reverse, and every cell gets a 39-pixel bottom gap.
 */
package com.baidu.input.emotion.type.ar.arview.square;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 广场item分割线
 */

public class ArSquareItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        // Position 3 is odd, so it gets left 20 and right 51.
        if (position % 2 == 0) {
            rect.left = 51;
            rect.right = 20;
        } else {
            rect.left = 20;
            rect.right = 51;
        }
        rect.bottom = 39;
    }
}
