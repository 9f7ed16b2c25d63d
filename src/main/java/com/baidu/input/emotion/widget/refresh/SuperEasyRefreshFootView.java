/*
 * Blank view that ignores the height it is offered and measures exactly footHeight tall, while
 * keeping the width spec it is given.
 */
package com.baidu.input.emotion.widget.refresh;

import android.content.Context;
import android.view.View;

public class SuperEasyRefreshFootView extends View {

  public int footHeight = 0;

  public SuperEasyRefreshFootView(Context context) {
    super(context);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec,
        MeasureSpec.makeMeasureSpec(footHeight, MeasureSpec.EXACTLY));
  }
}
