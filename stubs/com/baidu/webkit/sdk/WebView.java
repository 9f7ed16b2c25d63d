// Stand-in for the browser kernel's web view SDK; it hands on to android.webkit.
package com.baidu.webkit.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public enum WebViewState {
        NORMAL, PAUSED, DESTROYED
    }

    public enum WebViewType {
        NORMAL, VIDEO
    }

    private WebViewType webViewType = WebViewType.NORMAL;
    private VideoPlayerFactory videoPlayerFactory;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The system web view plays video itself; the type and player factory are only kept.
    public void setWebViewType(WebViewType type) {
        webViewType = type;
    }

    public void setVideoPlayerFactory(VideoPlayerFactory factory) {
        videoPlayerFactory = factory;
    }

    @Override
    public WebViewClient getWebViewClient() {
        android.webkit.WebViewClient client = super.getWebViewClient();
        return client instanceof WebViewClient ? (WebViewClient) client : null;
    }

    public void setWebViewState(WebViewState state) {
        if (state == WebViewState.PAUSED) {
            onPause();
        } else if (state == WebViewState.NORMAL) {
            onResume();
        }
    }
}
