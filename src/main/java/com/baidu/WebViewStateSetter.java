/*
 * ViewAction that sets the captured WebViewState on the web view inside the given ViewWrapper; one
 * instance can be applied to several wrappers.
 */
package com.baidu;

import com.baidu.webkit.sdk.WebView;

class WebViewStateSetter implements VideoInfo.ViewAction {

    final WebView.WebViewState state;
    final VideoInfo host;

    WebViewStateSetter(VideoInfo host, WebView.WebViewState state) {
        super();
        this.host = host;
        this.state = state;
    }

    @Override
    public void apply(VideoInfo.ViewWrapper holder) {

        holder.webView.setWebViewState(state);
    }
}
