// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

import java.util.HashMap;
import java.util.Map;

// Holds the page waiting to be loaded again after a dialog, and loads it with its referer.
public class WebViewHost {

    public String pendingUrl;
    public String pendingReferer;

    public void reloadPage(BdWebView webView, String url, String referer) {
        Map<String, String> headers = new HashMap<String, String>();
        if (referer != null) {
            headers.put("Referer", referer);
        }
        webView.loadUrl(url, headers);
    }
}
