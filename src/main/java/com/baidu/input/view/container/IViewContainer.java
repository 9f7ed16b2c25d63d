/*
 * Contract for hosting overlay views: adding with optional size or params, removing, and querying
 * the tracked children.
 */
package com.baidu.input.view.container;

import android.view.View;
import android.view.ViewGroup;

public interface IViewContainer {
    void addView(View child);
    void addView(View child, int width, int height);
    void addView(View child, ViewGroup.LayoutParams params);
    void removeView(View child);
    void removeAllViews();
    boolean hasChildShowing();
    int getChildCount();
    View getChildAt(int index);
}
