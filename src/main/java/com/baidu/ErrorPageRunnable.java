/*
 * Runnable that, when run, shows the given web view's error-page view as a native view through
 * that view's extended client.
 */
package com.baidu;

import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.webkit.BdWebView;

public class ErrorPageRunnable implements Runnable {
    
    final BdWebView webView;
    
    public ErrorPageRunnable(BdWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        // Both the client and the view come from static lookups on the same stored web view.
        BdWebView.getWebViewClientExt(webView)
                .showNativeView(BdWebView.getErrorPageView(webView), BdSailorWebViewClientExt.ENativeViewType.ERROR_PAGE_VEIEW);
    }
}
