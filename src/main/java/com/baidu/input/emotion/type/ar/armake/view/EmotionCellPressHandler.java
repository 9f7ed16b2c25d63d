/*
 * Drives the press feedback for an AR emoji cell: a 500 ms shrink of the cell to 95% scale, its
 * reversal, and a preview popup from the IARAdapter service. Before each preview, the cell's
 * screen position is converted into a rectangle relative to the keymap view captured at
 * construction. effectShown records whether the service reported a shown popup, so stopEffect
 * dismisses only then.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.emotion.Emotion;

public class EmotionCellPressHandler {

  private ValueAnimator animator;
  private boolean reversed;
  private Rect cellRect = new Rect();
  private View keymapView;
  private boolean effectShown = false;

  public EmotionCellPressHandler() {
    // The keymap view is read once here and used as the origin for every preview rectangle.
    keymapView = Emotion.getKeymapViewManager().getKeymapView();
  }

  public void startPressAnimation(final View ar_image) {
    // A new animator is built on each press and replaces the previous reference.
    animator = ValueAnimator.ofPropertyValuesHolder(
        PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f),
        PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f)
    );
    if (animator != null
        && animator.isRunning()) {
      return;
    }
    // Cleared so that reverseAnimation plays the shrink back once per press.
    reversed = false;
    animator.addUpdateListener(valueAnimator -> {
      float scaleX = (float) valueAnimator.getAnimatedValue("scaleX");
      float scaleY = (float) valueAnimator.getAnimatedValue("scaleY");
      ar_image.setScaleX(scaleX);
      ar_image.setScaleY(scaleY);
    });
    animator.setDuration(500);
    animator.start();
  }

  /**
   * Returns the cell from 0.95 back to 1; the reversed flag stops a second call from playing it
   * forward again.
   */
  public void reverseAnimation() {
    if (animator == null
        || reversed) {
      return;
    }
    animator.reverse();
    reversed = true;
  }

  public void showEffect(Drawable drawable, View view) {

    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int[] keymapLocation = new int[2];
    keymapView.getLocationOnScreen(keymapLocation);
    // Example: a cell at screen (300, 900) with the keymap at (0, 700) gives left 300 and top 200,
    // so the rectangle is relative to the keymap.
    int left = location[0] - keymapLocation[0];
    int top = location[1] - keymapLocation[1];
    cellRect.set(left, top, left + view.getWidth(), top + view.getHeight());

    if (drawable != null) {
      applyDrawableEffect(drawable);
    }
  }

  /**
   * Returns whether a popup was dismissed.
   */
  public boolean stopEffect() {
    if (effectShown) {
      ServiceLocator2.getService(IARAdapter.class).dismissPopup();
      effectShown = false;
      return true;
    }
    return false;
  }

  private void applyDrawableEffect(Drawable drawable) {
    if (drawable == null) {
      return;
    }
    // Stores the service's report of whether the preview appeared.
    effectShown = ServiceLocator2.getService(IARAdapter.class).showDrawablePreview(drawable, cellRect, keymapView);
  }

  public void showUrlEffect(String url, View view) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int[] keymapLocation = new int[2];
    keymapView.getLocationOnScreen(keymapLocation);
    int left = location[0] - keymapLocation[0];
    int top = location[1] - keymapLocation[1];
    cellRect.set(left, top, left + view.getWidth(), top + view.getHeight());
    // The rectangle is updated even when the URL is empty, but then no popup is requested and
    // effectShown is left as it was.
    if (TextUtils.isEmpty(url)) {
      return;
    }
    effectShown = ServiceLocator2.getService(IARAdapter.class).showVideoPreview(url, cellRect, keymapView);
  }
}
