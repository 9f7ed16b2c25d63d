/*
 * Callback receiving a web view's SSL error along with the handler used to answer it.
 */
package com.baidu;

import android.net.http.SslError;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

public interface SslErrorListener {
    void onSslError(BdWebView webView, SslErrorHandler sslErrorHandler, SslError sslError);
}
