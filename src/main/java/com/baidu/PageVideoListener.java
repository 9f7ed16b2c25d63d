package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface PageVideoListener {
    void onVideoReady(VideoInfo videoInfo, BdWebView webView, String containerId);

    void onVideoChanged(BdWebView webView, String containerId);
}
