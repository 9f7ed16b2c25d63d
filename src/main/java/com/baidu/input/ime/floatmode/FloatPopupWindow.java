package com.baidu.input.ime.floatmode;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baidu.input.pub.Global;

/**
 * PopupWindow of the keyboard panels. It can follow the layout of the input window: while a
 * layout listener is registered, every layout pass of the input window is passed on to the
 * OnLayoutChangedListener. In float mode a float-enabled popup may leave the input window.
 */
public class FloatPopupWindow extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnLayoutChangedListener {
        void onLayoutChanged();
    }

    private OnLayoutChangedListener layoutChangedListener;

    private ViewTreeObserver layoutObserver;

    private boolean floatEnabled;

    private boolean alwaysOnTop;

    public FloatPopupWindow(View contentView) {
        this(contentView, 0, 0);
    }

    public FloatPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        layoutChangedListener = listener;
        registerLayoutListener();
    }

    public void setLayoutChangedListener(OnLayoutChangedListener listener) {
        setOnLayoutChangedListener(listener);
    }

    /**
     * Starts passing the layout passes of the input window to the listener.
     */
    public void registerLayoutListener() {
        if (layoutObserver != null || Global.imeService == null
                || Global.imeService.getKeymapViewManager() == null) {
            return;
        }
        ViewTreeObserver observer = Global.imeService.getKeymapViewManager().getInputView()
                .getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(this);
            layoutObserver = observer;
        }
    }

    public void unregisterLayoutListener() {
        if (layoutObserver != null) {
            if (layoutObserver.isAlive()) {
                layoutObserver.removeOnGlobalLayoutListener(this);
            }
            layoutObserver = null;
        }
    }

    public void initLayout() {
        registerLayoutListener();
    }

    public void prepare() {
        registerLayoutListener();
    }

    public void refreshCandPending() {
        registerLayoutListener();
    }

    /**
     * Tells the listener now, as after a layout pass.
     */
    public void refreshLayout() {
        if (layoutChangedListener != null) {
            layoutChangedListener.onLayoutChanged();
        }
    }

    public void onDismissed() {
        unregisterLayoutListener();
        layoutChangedListener = null;
    }

    @Override
    public void onGlobalLayout() {
        if (isShowing()) {
            refreshLayout();
        }
    }

    public void setFloatEnabled(boolean enabled) {
        floatEnabled = enabled;
    }

    public void setFloatMode(boolean enabled) {
        setFloatEnabled(enabled);
    }

    public void setAlwaysOnTop(boolean onTop) {
        alwaysOnTop = onTop;
    }

    public void setNoFocus(boolean noFocus) {
        setFocusable(!noFocus);
    }

    public void setFloatFocusable(boolean focusable) {
        setFocusable(focusable);
    }

    public void setTouchEnabled(boolean enabled) {
        setTouchable(enabled);
    }

    public void setInterceptTouch(boolean intercept) {
        setTouchable(intercept);
    }

    public void setDragEnabled(boolean enabled) {
        setTouchable(enabled);
    }

    public void setOutsideTouchDismiss(boolean dismiss) {
        setOutsideTouchable(dismiss);
    }

    public void setDismissOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
    }

    public void setLayoutInScreen(boolean inScreen) {
        setLayoutInScreenEnabled(inScreen);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (floatEnabled && Global.isFloatMode()) {
            setClippingEnabled(false);
        }
        if (alwaysOnTop) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        unregisterLayoutListener();
        super.dismiss();
    }
}
