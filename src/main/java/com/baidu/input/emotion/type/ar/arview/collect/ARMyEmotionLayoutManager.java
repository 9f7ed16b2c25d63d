/*
 * Grid layout manager for the saved-emotion list. When it is attached, items of view type 1282
 * take every span of a row and all others take one. It reports a column width of the usable width
 * minus the decoration's total item spacing.
 */
package com.baidu.input.emotion.type.ar.arview.collect;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonAdapter;
import com.baidu.input.emotion.type.ar.base.baseview.CommonGridLayoutManager;

/**
 * 自定义RecyclerView的itemLayout manager
 *
 */

public class ARMyEmotionLayoutManager extends CommonGridLayoutManager {

  private Context mContext;

  public ARMyEmotionLayoutManager(Context mContext, int defSpanCount, ArCommonAdapter adapter) {
    super(mContext, defSpanCount, adapter);
    this.mContext = mContext;
  }

  /**
   * The lookup goes on whatever GridLayoutManager the RecyclerView holds at attach time. It reads
   * view types from the adapter held by CommonGridLayoutManager.
   */
  @Override
  public void onAttachedToWindow(RecyclerView recyclerView) {
    super.onAttachedToWindow(recyclerView);
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      final GridLayoutManager gridManager = ((GridLayoutManager) manager);
      gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // 空视图类型的item占满一整行
          return adapter.getItemViewType(position) == 1282 ? gridManager
              .getSpanCount()
              : 1;
        }
      });
    }
  }

  /**
   * For example, if the width minus padding is 400 px and getItemSpace returns 52 px, the result
   * is 348 px.
   */
  @Override
  public int computeColumnWidth() {

    return getWidth() - getPaddingLeft() - getPaddingRight() - ARMyEmotionItemDecoration
            .getItemSpace();
  }
}
