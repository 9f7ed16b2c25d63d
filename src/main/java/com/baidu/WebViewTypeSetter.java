/*
 * ViewAction that sets the captured WebViewType on the web view inside the given ViewWrapper; one
 * instance can be applied to several wrappers.
 */
package com.baidu;

import com.baidu.webkit.sdk.WebView;

class WebViewTypeSetter implements VideoInfo.ViewAction {

    final WebView.WebViewType type;
    final VideoInfo host;

    WebViewTypeSetter(VideoInfo host, WebView.WebViewType type) {
        super();
        this.host = host;
        this.type = type;
    }

    @Override
    public void apply(VideoInfo.ViewWrapper holder) {

        holder.webView.setWebViewType(type);
    }
}
