package com.baidu;

/**
 * WebView状态的变化回调
 *
 */
public interface WebViewCallback {

    /**
     * 回调WebView的URL
     */
    void onUrlReceived(String url);

    /**
     * 回调WebView的标题
     */
    void onTitleReceived(String title);
}
