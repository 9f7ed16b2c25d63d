/*
 * Gives every RecyclerView item equal left, right and bottom offsets taken from the width field,
 * and leaves the top offset as the superclass set it.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ArItemDecoration extends RecyclerView.ItemDecoration {
    private int width;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = width;
        outRect.right = width;
        outRect.bottom = width;
    }
}
