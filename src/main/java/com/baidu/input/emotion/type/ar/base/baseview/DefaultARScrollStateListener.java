/*
 * ARScrollStateListener whose four callbacks are all empty, so a subclass overrides only the
 * events it needs and the rest pass silently.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.support.v7.widget.RecyclerView;

public class DefaultARScrollStateListener implements ARScrollStateListener {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollIdle(RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onScrollDragging(RecyclerView recyclerView, int newState) {

    }

    @Override
    public void onScrollSettling(RecyclerView recyclerView, int newState) {

    }
}
