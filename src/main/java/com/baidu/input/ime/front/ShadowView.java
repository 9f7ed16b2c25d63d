/*
 * An ImageView that, in night mode, covers itself with translucent black, darker when the service
 * state reports dark mode. It handles no touch events.
 */
package com.baidu.input.ime.front;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.ImePref;

public class ShadowView extends ImageView{
  public ShadowView(final Context context) {
    this(context, null);
  }

  public ShadowView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ShadowView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    if (ImePref.nightMode) {
      if (ServiceLocator3.getState().isDarkMode()) {
        setImageDrawable(new ColorDrawable(0x7f000000));
      } else {
        setImageDrawable(new ColorDrawable(0x55000000));
      }
    }
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    return false;
  }

  /**
   * Returning false from dispatchTouchEvent means neither this view nor onTouchEvent takes the
   * event, so the parent offers it to the views beneath.
   */
  @Override
  public boolean dispatchTouchEvent(final MotionEvent ev) {
    return false;
  }
}
