/*
 * Shows a cloud waiting icon in a floating popup, placed by the same offset formula as the cloud
 * word bubble. show attaches and positions the popup, cancel only hides the view while the popup
 * stays up, and close dismisses the popup. A show after cancel just makes the view visible again
 * without moving it.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.pub.Global;

public class CloudBarWaitingView extends RelativeLayout {
  private FloatPopupWindow popupWindow;
  private ImageView iconView;
  private int width;
  private int height;
  private Context context;
  private InputEventHandler inputEventHandler;

  public CloudBarWaitingView(Context context,
                             InputEventHandler inputEventHandler) {
    super(context);
    this.context = context;
    this.inputEventHandler = inputEventHandler;
    popupWindow = new FloatPopupWindow(this);
    //定义动画效果
    popupWindow.setAnimationStyle(0);
    popupWindow.setTouchable(false);
    popupWindow.setClippingEnabled(false);
    popupWindow.setFloatMode(true);
    loadSize();
    initView();
  }

  public void show() {
    if (popupWindow == null || inputEventHandler == null ||
        (inputEventHandler.getInputBarState().getMode() == 2 && inputEventHandler
            .getInputBarState().isComposing()))
      return;

    int yOff, xOff;

    // Takes the full path when the popup is not up or the view is already visible; a popup hidden
    // by cancel only has its visibility restored. The full path stops if the active view is
    // unattached or hidden, which leaves the view visible but the popup unchanged.
    if (!isShowing() || getVisibility() == VISIBLE) {
      if (getVisibility() != VISIBLE) {
        setVisibility(VISIBLE);
      }

      iconView.setImageResource(R.drawable.cloud_icon);

      View keyboardView = inputEventHandler.getActiveView();
      if (keyboardView == null || keyboardView.getWindowToken() == null ||
          !keyboardView.isShown()) {
        return;
      }

      // Right edge at secondShort and bottom at topOffset minus statusBarHeight, as for the word
      // bubble.
      yOff = Global.topOffset - Global.statusBarHeight - height;
      xOff = Global.secondShort - width;
      popupWindow.showAtLocation(keyboardView,
          Gravity.NO_GRAVITY, xOff, yOff);
      popupWindow.update(xOff, yOff, width, height);

    } else {
      setVisibility(VISIBLE);
    }
  }

  public void cancel() {
    if (isShowing()) {
      setVisibility(GONE);
    }
  }

  public void close() {
    if (isShowing()) {
      popupWindow.update(0,0);
      popupWindow.dismiss();
    }
  }

  public boolean isShowing() {
    return popupWindow != null && popupWindow.isShowing();
  }

  private void initView() {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    RelativeLayout container =
        (RelativeLayout) inflater.inflate(R.layout.cloud_waiting_layout, null);
    iconView =
        (ImageView) container.findViewById(R.id.cloud_wait_icon);
    addView(container);
  }

  private void loadSize() {
    // The popup size adds the right and bottom padding to the icon area's width and height.
    width =
        context.getResources().getDimensionPixelSize(R.dimen.cloud_wait_width)
            +
            context.getResources().
                getDimensionPixelSize(R.dimen.cloud_wait_padding_right);
    height =
        context.getResources().
            getDimensionPixelSize(R.dimen.cloud_wait_height) +
            context.getResources().
                getDimensionPixelSize(R.dimen.cloud_wait_padding_bottom);
  }
}
