package com.baidu;

import android.os.Handler;
import android.os.Looper;

import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.SailorFeature;

/**
 * Helpers of the web view features: work posted to the main thread, the javascript: urls that
 * hand a result to a page's callback, and whether the web view pager feature is on.
 */
final class SdkFeatureChecker {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SdkFeatureChecker() {
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    /**
     * "javascript:cb(data)": data is passed as script text, e.g. a json object.
     */
    static String buildJsCallback(String callback, String data) {
        return "javascript:" + callback + "(" + data + ")";
    }

    /**
     * "javascript:cb('data')": data is passed as a string between the given quotes.
     */
    static String buildQuotedJsCallback(String callback, String data, String quote) {
        return "javascript:" + callback + "(" + quote + data + quote + ")";
    }

    static boolean isSupported() {
        SailorFeature feature = BdSailorPlatform.getFeatureCenter().getFeatureByName("WEBVIEWPAGER");
        return feature != null && feature.isEnable();
    }
}
