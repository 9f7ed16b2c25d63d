// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu;

import android.os.Handler;
import android.os.Looper;

public final class SdkFeatureChecker {

    private SdkFeatureChecker() {
    }

    // Only the system web view is present, without the kernel's own features.
    public static boolean isSupported() {
        return false;
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static String buildJsCallback(String callback, String result) {
        return buildQuotedJsCallback(callback, result, "");
    }

    public static String buildQuotedJsCallback(String callback, String result, String quote) {
        String argument = quote.isEmpty() ? result : result.replace("\\", "\\\\").replace(quote, "\\" + quote);
        return "javascript:" + callback + "(" + quote + argument + quote + ")";
    }
}
