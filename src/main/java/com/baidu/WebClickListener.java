/*
 * Dialog click listener that, for any button, reloads the given web view through the host with its
 * pending URL and referer when shouldReload is set.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

class WebClickListener implements DialogInterface.OnClickListener {
    final BdWebView webView;
    final WebViewHost host;
    final boolean shouldReload;

    WebClickListener(WebViewHost host, boolean shouldReload, BdWebView webView) {
        this.host = host;
        this.shouldReload = shouldReload;
        this.webView = webView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        if (this.shouldReload) {
            // The host's pending fields are read at click time, so they reflect any changes made
            // after construction.
            this.host.reloadPage(this.webView, this.host.pendingUrl, this.host.pendingReferer);
        }
    }
}
