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

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
