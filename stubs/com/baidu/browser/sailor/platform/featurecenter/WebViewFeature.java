// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.platform.featurecenter;

import com.baidu.browser.sailor.webkit.BdWebView;

public class WebViewFeature {

    protected BdWebView mWebView;

    public void setWebView(BdWebView webView) {
        mWebView = webView;
    }

    public void releaseWebViewReference() {
        mWebView = null;
    }

    public void runJsCallback(String script) {
        if (mWebView != null && script != null) {
            mWebView.evaluateJavascript(script, null);
        }
    }
}
