// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu;

import android.content.Context;

// Looks up the app's resources by name.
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
