package com.baidu;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.webkit.BdWebView;

class VideoScriptTask implements Runnable {
    final VideoJsFeature owner;
    final BdWebView webView;
    final int id;
    final String data;
    final String jsCallback;

    VideoScriptTask(final VideoJsFeature owner, final BdWebView webView,
                    final int id, final String data, final String jsCallback) {
        this.owner = owner;
        this.webView = webView;
        this.id = id;
        this.data = data;
        this.jsCallback = jsCallback;
    }

    @Override
    public void run() {
        if (webView != null && !webView.isDestroyed() && webView.getWebViewClient() != null) {
            try {
                String script = webView.getWebViewClient().onPageVideoEvent(id, data);
                if (script == null) {
                    script = "";
                }
                script = SdkFeatureChecker.buildQuotedJsCallback(jsCallback, script, "'");
                BdLog.d("VideoJs", "video script = " + script);
                webView.loadUrl(script);
            } catch (Exception e) {
                BdLog.printStackTrace(e);
            }
        }
    }
}
