// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.platform.eventcenter;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdSailorEventArgs<T> {

    private final BdWebView webView;

    public BdSailorEventArgs(BdWebView webView) {
        this.webView = webView;
    }

    public BdWebView getWebView() {
        return webView;
    }
}
