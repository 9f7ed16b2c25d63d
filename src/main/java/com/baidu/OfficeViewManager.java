/*
 * Hands out one shared OfficeViewProvider, created lazily as an OfficeManager under double-checked
 * locking on a volatile field. The instance methods forward each call to that shared provider, so
 * getInstance must have run before any of them is used.
 */
package com.baidu;

import android.content.Context;
import android.view.View;

public class OfficeViewManager implements OfficeViewProvider {
    private static volatile OfficeViewProvider instance = null;

    private OfficeViewManager() {
    }

    public static OfficeViewProvider getInstance() {
        // The outer check avoids locking once the instance exists; the inner check, under the
        // lock, keeps two threads from both creating one.
        if (instance == null) {
            synchronized(OfficeViewManager.class) {
                if (instance == null) {
                    instance = new OfficeManager();
                }
            }
        }

        return instance;
    }

    @Override
    public View createView(Context context, String url, ViewEventListener listener) {
        // Delegates to the static instance, which stays null until getInstance has run.
        return instance.createView(context, url, listener);
    }

    @Override
    public void init(Context context, LoadCallback callback) {
        instance.init(context, callback);
    }

    @Override
    public Context getContext() {
        return instance.getContext();
    }

    @Override
    public void release() {
        instance.release();
    }
}
