// Stand-in for the browser kernel's web view SDK; it hands on to android.webkit.
package com.baidu.webkit.sdk;

import android.content.Context;

public class WebViewFactory {

    private static Context context;

    public static void initOnAppStart(Context ctx, boolean preload) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
