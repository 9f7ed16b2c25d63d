/*
 * Global layout listener that forwards each layout pass to layoutChangeListener when set; the
 * field is protected, so subclasses can assign it.
 */
package com.baidu.input.ime.viewmanager.softpopwm;

import android.view.ViewTreeObserver;

public class SoftPopupWindow implements ViewTreeObserver.OnGlobalLayoutListener,ISoftPopupWindow {

    protected ISoftLayoutChangeListener layoutChangeListener;

    @Override
    public void onGlobalLayout() {
        if (layoutChangeListener != null) {
            layoutChangeListener.onSoftLayoutChanged();
        }

    }
}
