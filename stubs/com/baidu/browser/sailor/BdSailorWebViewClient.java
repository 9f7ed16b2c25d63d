// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor;

import android.graphics.Bitmap;
import android.net.http.SslError;

import com.baidu.webkit.sdk.SslErrorHandler;

public class BdSailorWebViewClient {

    public boolean shouldOverrideUrlLoading(BdSailorWebView view, String url) {
        return false;
    }

    public void onPageStarted(BdSailorWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(BdSailorWebView view, String url) {
    }

    public void onReceivedError(BdSailorWebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(BdSailorWebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
