/*
 * Runnable that, when run, shows the given web view's safe-page view as a native view through that
 * view's extended client.
 */
package com.baidu;

import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.webkit.BdWebView;

public class SafePageRunnable implements Runnable {
    
    final BdWebView webView;
    
    public SafePageRunnable(BdWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        // The SAFE_PAGE_VIEW type tag must match the view passed alongside it.
        BdWebView.getWebViewClientExt(webView).showNativeView(BdWebView.getSafePageView(webView),
                BdSailorWebViewClientExt.ENativeViewType.SAFE_PAGE_VIEW);
    }
}
