package com.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Insure a view is created by inner or client component
 */
public interface ViewProvider {

    /**
     * @param ctx the source Context to create the view
     * @param vName the name of the view to create
     * @return a view
     */
    View createView(Context ctx, String vName,Bundle params);
}
