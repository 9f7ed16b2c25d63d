/*
 * RecyclerView whose touch handling can be frozen. While the scrolling flag set through
 * setScrolling is true, it intercepts and consumes every touch, so child cells get none and the
 * list's own handling is skipped. With no parent it also claims every event, and each check is
 * logged under the "countdownlog" tag.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.input.devtool.log.BDLog;

public class CountDownRecyclerView extends RecyclerView {
  private boolean scrolling;

  public CountDownRecyclerView(Context context) {
    super(context);
  }

  public CountDownRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CountDownRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public boolean isScrolling() {
    return scrolling;
  }

  public void setScrolling(boolean isScrolling) {
    BDLog.d("countdownlog","CountDownRecyclerView setScrolling = " + isScrolling);
    scrolling = isScrolling;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (getParent() != null) {
      BDLog.d("countdownlog","onInterceptTouchEvent  isScrolling " + scrolling);
      // With scrolling true the result is true without calling super, so child touch listeners
      // such as the long-press one receive no further events.
      return scrolling || super.onInterceptTouchEvent(ev);
    }
    // Reached only while there is no parent; every event is taken.
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    if (getParent() != null) {
      BDLog.d("countdownlog","onTouchEvent  isScrolling " + scrolling);
      return scrolling || super.onTouchEvent(e);
    }
    return true;
  }

}
