/*
 * Blank view used as the pull head: its width is fixed to headHeight, 15% of
 * Global.scrollOffsetUnit taken once at construction, while its height follows the spec it is
 * given.
 */
package com.baidu.input.emotion.widget.refresh;

import android.content.Context;
import android.view.View;

import com.baidu.input.emotion.util.Global;

public class SuperEasyRefreshHeadView extends View {

  public int headHeight = 0;

  SuperEasyRefreshHeadView(Context context) {
    super(context);
    headHeight = (int) (Global.scrollOffsetUnit * 0.15);
  }

  @Override protected void onMeasure(int widthMeasureSpec,
      int heightMeasureSpec) {
    super.onMeasure(MeasureSpec.makeMeasureSpec(headHeight, MeasureSpec.EXACTLY),
        heightMeasureSpec);
  }
}
