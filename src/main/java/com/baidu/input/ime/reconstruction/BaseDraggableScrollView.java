/*
 * Abstract ScrollView base that keeps a DraggableManager for its subclasses and declares the hooks
 * each subclass must supply. These cover drag and long-click queries, mode-selection visibility
 * and height, the mode-selection listener, state restoration, scroll state and teardown.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.widget.ScrollView;

public abstract class BaseDraggableScrollView extends ScrollView implements IScrollFinishListener {
    /**
     * This is protected so subclasses can reach the manager passed to the constructor, which
     * stores it as given.
     */
    protected DraggableManager draggableManager;
    public BaseDraggableScrollView(Context context, DraggableManager mgr) {
        super(context);
        draggableManager = mgr;
    }

    public abstract boolean isDraggable();
    public abstract void setOnModeSelShowListner(DraggableScrollView.OnModeSelShowListner listner);
    public abstract void restoreState();
    public abstract boolean isModeSelShowing();
    public abstract void setModeSelShown(boolean shown);
    public abstract int getModeSelViewHeight();
    public abstract boolean isLongClick();
    public abstract void onDestory();
    public abstract void setScrollState(int state);
}
