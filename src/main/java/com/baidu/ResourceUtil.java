package com.baidu;

import android.content.Context;

/**
 * Ids of the app's resources looked up by name; 0 when there is none.
 */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");
    }
}
