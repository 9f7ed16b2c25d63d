/*
 * Runnable that, when run, calls updateTopControlsState(false, false, true) on the web view it was
 * built with; the stored client extension plays no part in run.
 */
package com.baidu;

import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.BdSailorWebViewClientExt;

public class UpdateTopControlsTask implements Runnable {

    final BdSailorWebViewClientExt clientExt;
    final BdSailorWebView webView;

    public UpdateTopControlsTask(BdSailorWebViewClientExt clientExt, BdSailorWebView webView) {
        this.clientExt = clientExt;
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.updateTopControlsState(false, false, true);
    }
}
