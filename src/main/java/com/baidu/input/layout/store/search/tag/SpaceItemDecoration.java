/*
 * Adds the same gap of space pixels on all four sides of every item, which the decorated
 * measurements in a layout manager then include.
 */
package com.baidu.input.layout.store.search.tag;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
  private int space;

  public SpaceItemDecoration(int space) {
    this.space = space;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.top = space;
    outRect.left = space;
    outRect.right = space;
    outRect.bottom = space;
  }
}
