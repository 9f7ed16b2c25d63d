package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface WebViewStateListener {
    void onReset();

    boolean isVideoPlaying(BdWebView webView);

    boolean shouldOverrideLoad(BdWebView webView);

    boolean shouldShowFullscreen(BdWebView webView);
}
