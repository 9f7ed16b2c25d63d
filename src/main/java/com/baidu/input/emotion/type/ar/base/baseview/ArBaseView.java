/*
 * Base for ArContract.IView implementations that holds the context, title and refresh listener;
 * setLoadState does nothing here and is left to subclasses.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.content.Context;

import com.baidu.input.emotion.type.ar.ArContract;

public abstract class ArBaseView implements ArContract.IView {
    protected Context context;

    public ArBaseView(Context context) {
        this.context = context;
    }

    protected ArContract.RefreshListener refreshListener;

    /**
     * Null is swapped for an empty lambda, so after any call the field is non-null; before the
     * first call it is still null.
     */
    public void setRefreshListener(ArContract.RefreshListener refreshListener) {
        this.refreshListener = refreshListener == null ? () -> {
        } : refreshListener;
    }
    protected String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLoadState(byte state) {

    }

}
