// Stand-in for the browser kernel's web view SDK; it hands on to android.webkit.
package com.baidu.webkit.sdk;

// The kernel's client adds the page's video events; a client that does not handle one gives no script.
public class WebViewClient extends android.webkit.WebViewClient {

    public String onPageVideoEvent(int id, String data) {
        return null;
    }
}
