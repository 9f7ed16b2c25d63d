// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.core.util;

import android.util.Log;

public class BdLog {

    private static final String TAG = "BdLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void a(Throwable t) {
        Log.w(TAG, t);
    }

    public static void printStackTrace(Throwable t) {
        Log.w(TAG, t);
    }
}
