/*
 * Gives each item in a three-column grid its spacing. The left column gets a 17 dp outer left
 * inset, the right column a 17 dp outer right inset, and the middle column 9 dp on both sides.
 * Every item gets a 9 dp bottom gap.
 */
package com.baidu.input.emotion.type.ar.arview.collect;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.input.common.utils.DensityUtils;

/**
 * 自定义RecyclerView的Item ItemDecoration
 *
 */

public class ARMyEmotionItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * The total horizontal spacing across one row of three is 17 + 18 + 17 = 52 dp.
   * ARMyEmotionLayoutManager subtracts this from the usable width.
   */
  public static int getItemSpace() {
    return DensityUtils.dipToPx(52.0f);
  }

  //每个item之间的间距
  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int position = parent.getChildAdapterPosition(view);

    int spaceM = DensityUtils.dipToPx(17f);
    int spaceS = DensityUtils.dipToPx(9f);
    int spaceL = DensityUtils.dipToPx(9f);

    // The adapter position picks the column. For example, position 4 gives 4 % 3 = 1, so it is a
    // middle item with 9 dp on each side.
    if (position%3 == 0) {
      outRect.set(spaceM, 0, 0, spaceS);
    } else if (position%3 == 2) {
      outRect.set(0, 0, spaceM, spaceS);
    } else {
      outRect.set(spaceL, 0, spaceL, spaceS);
    }
    outRect.bottom = spaceS;

  }
}
