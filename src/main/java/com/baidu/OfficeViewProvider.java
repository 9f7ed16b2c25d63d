/*
 * Lifecycle of a component that builds document views: init with a callback, createView for each
 * URL with an event listener, then release.
 */
package com.baidu;

import android.content.Context;
import android.view.View;

public interface OfficeViewProvider {
    void init(Context context, LoadCallback callback);

    Context getContext();

    View createView(Context context, String url, ViewEventListener listener);

    void release();
}
