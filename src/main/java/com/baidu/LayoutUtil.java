package com.baidu;

import android.content.Context;
import android.view.View;

/**
 * The layout direction of the app's current locale.
 */
public final class LayoutUtil {
    private static final LayoutUtil INSTANCE = new LayoutUtil();

    private LayoutUtil() {
    }

    public static LayoutUtil getInstance() {
        return INSTANCE;
    }

    public boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
