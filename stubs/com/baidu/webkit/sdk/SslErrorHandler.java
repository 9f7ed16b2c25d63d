// Stand-in for the browser kernel's web view SDK; it hands on to android.webkit.
package com.baidu.webkit.sdk;

public class SslErrorHandler {

    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void cancel() {
        handler.cancel();
    }
}
