package com.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Common parent for various components
 */
public abstract class ViewComponent extends BaseComponent implements ViewProvider {

    /**
     * initViews runs before subclass constructors and field initializers, so subclass fields still
     * hold default values inside it.
     */
    public ViewComponent() {
        initViews();
    }

    /**
     * Called from the constructor to set up the component's views
     */
    public abstract void initViews();

    /**
     * @param context the context used to create the view on first use
     * @param name    the name under which the view class is registered
     * @return the cached view for name, created on first request
     */
    @Override
    public View createView(Context context, String name, Bundle params) {
        // The view cache is shared by all components and keyed only by name.
        return ViewFactory2.obtainView(context, this, name, params);
    }
}
