/*
 * Process-wide registry mapping each BdSailorWebView to its WebViewCallback, created lazily by
 * getInstance with double-checked locking. put and remove ignore null views, and a repeat put for
 * the same view replaces the earlier callback. filter returns a new list of the callbacks the
 * predicate accepts, in HashMap iteration order; ALL_FILTER accepts them all.
 */
package com.baidu;

import java.util.function.Predicate;
import com.baidu.browser.sailor.BdSailorWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView注册中心
 *
 */
public class WebViewRegistry {

    private static WebViewRegistry instance = null;

    private WebViewRegistry() {
        webViewStates = new HashMap<BdSailorWebView, WebViewCallback>();
    }

    public static WebViewRegistry getInstance() {
        if (instance == null) {
            synchronized (WebViewRegistry.class) {

                if (instance == null) {
                    instance = new WebViewRegistry();
                }
            }
        }
        return instance;
    }

    public ArrayList<WebViewCallback> filter(Predicate<WebViewCallback> predicate) {
        ArrayList<WebViewCallback> filterd = new ArrayList<WebViewCallback>();

        // Each key is looked up twice, once to test and once to add; a view stored with a null
        // callback hands null to the predicate.
        for (BdSailorWebView w : webViewStates.keySet()) {
            if (predicate.test(webViewStates.get(w))) {
                filterd.add(webViewStates.get(w));
            }
        }

        return filterd;
    }

    public void remove(BdSailorWebView view) {
        if (view != null) {
            webViewStates.remove(view);
        }
    }

    public void put(BdSailorWebView view, WebViewCallback callback) {
        if (view != null) {
            webViewStates.put(view, callback);
        }
    }

    private Map<BdSailorWebView, WebViewCallback> webViewStates = null;

    public static final Predicate<WebViewCallback> ALL_FILTER = new AlwaysTruePredicate();
}
