package com.baidu.input.ime.viewmanager;

import android.graphics.Rect;
import android.view.View;

/**
 * A view that KeymapViewManager places in the candidate or the keyboard window.
 */
public interface IKeymapView {

    void onCreate();

    void onConfigrationChanged();

    View getView();

    /**
     * Returns the size the view takes for the proposed one.
     */
    int onKeymapSizeChanged(int oldsize, int newSize, Rect rect);

    void onDestory();
}
