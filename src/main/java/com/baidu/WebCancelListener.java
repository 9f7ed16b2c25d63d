/*
 * Dialog cancel listener that, when built with shouldReload set, reloads the given web view
 * through the host using the host's pending URL and referer.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

class WebCancelListener implements DialogInterface.OnCancelListener {
    final BdWebView webView;
    final WebViewHost host;
    final boolean shouldReload;

    WebCancelListener(WebViewHost host, boolean shouldReload, BdWebView webView) {
        this.host = host;
        this.shouldReload = shouldReload;
        this.webView = webView;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        if (this.shouldReload) {
            // pendingUrl and pendingReferer are read when the dialog is cancelled, not when the
            // listener is built.
            this.host.reloadPage(this.webView, this.host.pendingUrl, this.host.pendingReferer);
        }
    }
}
