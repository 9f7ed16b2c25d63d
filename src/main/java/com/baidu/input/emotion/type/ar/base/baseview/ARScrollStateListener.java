/*
 * Callback contract for ARRecyclerView: one method receives scroll deltas, and three receive the
 * idle, dragging and settling state changes.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.support.v7.widget.RecyclerView;

public interface ARScrollStateListener {
    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onScrollIdle(RecyclerView recyclerView, int newState);

    void onScrollDragging(RecyclerView recyclerView, int newState);

    void onScrollSettling(RecyclerView recyclerView, int newState);
}
