package com.baidu.input.ime.hardkeyboard;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.pub.Global;

/**
 * Shows the service's candidate view in a popup that follows the cursor of the editor.
 */
public class HardKeyboardManager implements IHardKeyboardManager {

    private final ImeService service;

    private FloatPopupWindow popupWindow;

    private View parent;

    private int left;

    private int bottom;

    public HardKeyboardManager(ImeService service) {
        this.service = service;
    }

    /**
     * The candidate bar is as wide as the soft keyboard would be.
     */
    public static int getWidth() {
        return Global.keyboardWidthDefault;
    }

    @Override
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void show(View parent) {
        if (service.candidateView == null || parent == null || parent.getWindowToken() == null) {
            return;
        }
        View content = service.candidateView.getView();
        if (content.getParent() instanceof ViewGroup && popupWindow == null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        if (popupWindow == null) {
            popupWindow = new FloatPopupWindow(content, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setClippingEnabled(false);
            popupWindow.setTouchable(true);
        }
        this.parent = parent;
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, left, bottom);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void updatePosition(int left, int bottom) {
        this.left = left;
        this.bottom = bottom;
        if (isShowing()) {
            popupWindow.update(left, bottom, -1, -1);
        } else if (parent != null) {
            show(parent);
        }
    }
}
