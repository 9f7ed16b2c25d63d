package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

class LoadUrlTask implements Runnable {
    final VideoJsFeature owner;
    final BdWebView webView;
    final String script;

    LoadUrlTask(final VideoJsFeature owner, final BdWebView webView, final String script) {
        this.owner = owner;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        if ((webView != null) && (!webView.isDestroyed())) {
            webView.loadUrl(script);
        }
    }
}
