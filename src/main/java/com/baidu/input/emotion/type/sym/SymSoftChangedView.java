/*
 * Placeholder soft panel for the symbol type: a centred text label on a solid background, as wide
 * as the keyboard and a fixed height, with no lifecycle behaviour.
 */
package com.baidu.input.emotion.type.sym;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.pub.Global;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;

public class SymSoftChangedView extends EmotionSoftChangedView {

  private final TextView mContent;

  public SymSoftChangedView(Context context) {
    mContent = new TextView(context);
    mContent.setBackgroundColor(0xFF4FC3F7);
    mContent.setTextSize(50f);
    mContent.setText("SYM PANEL");
    // setHeight takes pixels, so the panel is 1000 px tall at any screen density.
    mContent.setHeight(1000);
    mContent.setWidth(Global.keyboardWidth);
    mContent.setGravity(Gravity.CENTER);
  }

  /**
   * Nothing is deferred to onCreate because the view is fully built in the constructor.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
  }

  @Override public View getView() {
    return mContent;
  }

  @Override public void onChangedViewShown() {
  }

  @Override public void onDestory() {
  }

}
