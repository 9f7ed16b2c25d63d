/*
 * Web view feature that releases its web view reference whenever any event arrives.
 */
package com.baidu;

import com.baidu.browser.sailor.platform.featurecenter.WebViewFeature;

public class WebViewEventForwarder extends WebViewFeature implements WebViewEventListener {

    /**
     * 收到事件时释放对WebView的引用
     */
    @Override
    public void onEvent(String event, String data, String query) {
        releaseWebViewReference();
    }
}
