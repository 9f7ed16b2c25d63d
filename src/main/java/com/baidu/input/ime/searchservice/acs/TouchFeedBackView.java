/*
 * Shows a dot bitmap under each touch and fades it out after the finger lifts. onTouchEvent
 * records the touch point and resets alpha. onDraw centers the bitmap on that point, with its
 * top-left clamped to the keyboard's default size. A 120 ms ValueAnimator lowers alpha from 255 to
 * 0 and redraws on each step. release frees the bitmap and animator, and the view must not draw or
 * take touches afterwards.
 */
package com.baidu.input.ime.searchservice.acs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

public class TouchFeedBackView extends View {
  private Bitmap bitmap;

  /**
   * -1 means no touch yet, which makes onDraw draw nothing.
   */
  private int touchX = -1;
  private int touchY = -1;

  private ValueAnimator animator ;
  private int alpha = 255;

  private Paint paint = null;

  public TouchFeedBackView(Context context) {
    super(context);
    init(context);
  }

  public TouchFeedBackView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (touchX > -1 && touchY > -1) {
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      // Example: a 40-pixel-wide bitmap touched at x=10 gives 10-20=-10, which is clamped to 0 so
      // the dot stays inside the left edge.
      int x = touchX - (bitmapWidth >> 1);
      int y = touchY - (bitmapHeight >> 1);

      if (x < 0) {
        x = 0;
      } else if (x > Global.keyboardWidthDefault) {
        x = Global.keyboardWidthDefault;
      }

      if (y < 0) {
        y = 0;
      } else if (y > Global.keyboardHeightDefault) {
        y = Global.keyboardHeightDefault;
      }
      paint.setAlpha(alpha);
      canvas.drawBitmap(bitmap, (float) x, (float) y, paint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int x = (int) event.getX(event.getActionIndex());
    int y = (int) event.getY(event.getActionIndex());
    boolean ret = false;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        // end jumps the fade to its final value of 0 and fires the update listener, so alpha is
        // set back to 255 only afterwards.
        if (animator.isRunning()) {
          animator.end();
        }
        touchX = x;
        touchY = y;
        alpha = 255;
        invalidate();
        // Returning true on down makes the view receive the move and up events that follow.
        ret = true;
        break;
      case MotionEvent.ACTION_MOVE:
        if (animator.isRunning()) {
          animator.end();
        }
        touchX = x;
        touchY = y;
        alpha = 255;
        invalidate();
        ret = super.onTouchEvent(event);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        if (animator.isRunning()) {
          // A fade still running from an earlier pointer is cancelled so that start replays the
          // full 255-to-0 fade for the new point.
          animator.cancel();
        }
        touchX = x;
        touchY = y;
        animator.start();
        ret = super.onTouchEvent(event);
        break;
      default:
        ret = super.onTouchEvent(event);
        break;
    }
    return ret;
  }

  private void init(Context context) {
    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.acs_point);
    paint = new Paint();
    paint.setFilterBitmap(true);
    paint.setAntiAlias(true);
    animator = ValueAnimator.ofInt(255, 0);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        alpha = (Integer) valueAnimator.getAnimatedValue();
        invalidate();
      }
    });
    animator.setDuration(120);
  }

  public void release() {
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }
    paint = null;
    animator = null;
  }
}
