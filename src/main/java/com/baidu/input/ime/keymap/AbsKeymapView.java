/*
 * Forwards View-style calls to the InputContainerView given at construction, so subclasses can act
 * like a view without being one. Each method checks the container for null. Void methods then do
 * nothing, and getters return null, 0 or false. All methods are final except onHideView and
 * onShowView, which subclasses may extend.
 */
package com.baidu.input.ime.keymap;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.baidu.input.ime.view.IInputView;
import com.baidu.input.ime.view.InputContainerView;

/**
 * 小键盘View的父类
 */

public abstract class AbsKeymapView implements IInputView {
    /**
     * May be null; each method below handles that case.
     */
    protected final InputContainerView container;

    /**
     * 小键盘View的基类
     *
     * @param container 容器
     */
    public AbsKeymapView(InputContainerView container) {
        this.container = container;
    }

    public final void removeCallbacks(Runnable runnable) {
        if (container != null) {
            container.removeCallbacks(runnable);
        }
    }

    public final Context getContext() {
        // Null without a container. getResources, getViewTreeObserver, getRootView, getParent and
        // getWindowToken return null the same way, so callers must check.
        return container != null ? container.getContext() : null;
    }

    public final void postInvalidateDelayed(long delay) {
        if (container != null) {
            container.postInvalidateDelayed(delay);
        }
    }

    public final void postDelayed(Runnable action, long delayMillis) {
        if (container != null) {
            container.postDelayed(action, delayMillis);
        }
    }

    public final Resources getResources() {
        return container != null ? container.getResources() : null;
    }

    public final InputContainerView getContainer() {
        return container;
    }

    /**
     * The annotation only tells lint the API level; it adds no runtime check.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final void setOnHoverListener(View.OnHoverListener l) {
        if (container != null) {
            container.setOnHoverListener(l);
        }
    }

    public final int getWidth() {
        // 0 without a container, the same value an unmeasured view reports; getHeight behaves
        // likewise.
        return container != null ? container.getWidth() : 0;
    }

    public final int getHeight() {
        return container != null ? container.getHeight() : 0;
    }

    /**
     * The Boolean is unboxed for setFocusable, so passing null throws NullPointerException when a
     * container exists.
     */
    public final void setFocusableCompat(Boolean focusable) {
        if (container != null) {
            container.setFocusable(focusable);
        }
    }

    public final void invalidate(Rect dirty) {
        if (container != null) {
            container.invalidate(dirty);
        }
    }

    public final void invalidate() {
        if (container != null) {
            container.invalidate();
        }
    }

    public final boolean isShown() {
        // False without a container.
        return container != null && container.isShown();
    }

    public final void requestLayout() {
        if (container != null) {
            container.requestLayout();
        }
    }

    public final void postInvalidate() {
        if (container != null) {
            container.postInvalidate();
        }
    }

    public final void post(Runnable action) {
        if (container != null) {
            container.post(action);
        }
    }

    public final void getLocationOnScreen(int[] location) {
        // Without a container the array keeps whatever the caller put in it.
        if (container != null) {
            container.getLocationOnScreen(location);
        }
    }

    public final ViewTreeObserver getViewTreeObserver() {
        return container != null ? container.getViewTreeObserver() : null;
    }

    public final View getRootView() {
        return container != null ? container.getRootView() : null;
    }

    public final void addOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        if (container != null) {
            container.addOnLayoutChangeListener(listener);
        }
    }

    public final ViewParent getParent() {
        return container != null ? container.getParent() : null;
    }

    public final void setLongClickable(boolean longClickable) {
        if (container != null) {
            container.setLongClickable(longClickable);
        }
    }

    public final void removeOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        if (container != null) {
            container.removeOnLayoutChangeListener(listener);
        }
    }

    public final IBinder getWindowToken() {
        return container != null ? container.getWindowToken() : null;
    }

    /**
     * Overridable; an override that skips super leaves the container's onHideView uncalled, and
     * the same holds for onShowView.
     */
    public void onHideView() {
        if (container != null) {
            container.onHideView();
        }
    }

    public void onShowView() {
        if (container != null) {
            container.onShowView();
        }
    }
}
