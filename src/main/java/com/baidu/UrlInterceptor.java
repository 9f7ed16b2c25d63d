package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface UrlInterceptor {
    boolean shouldInterceptUrl(BdWebView webView, String url);

    boolean shouldInterceptRequest(BdWebView webView, String sourceUrl, String targetUrl);

    boolean shouldHandleUrl(BdWebView webView, String url);
}
