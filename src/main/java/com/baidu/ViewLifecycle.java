package com.baidu;

import android.os.Bundle;

public interface ViewLifecycle<M extends BaseComponent> {

    void onCreate(M component, Bundle bundle);

    // called when view is attached to a view hierarchy
    void onAttach();

    // called when view is detached from current view hierarchy
    void onDetach();

    /**
     * ViewFactory2.releaseView calls this just before removing the view from its cache.
     */
    void onDestroy();
}
