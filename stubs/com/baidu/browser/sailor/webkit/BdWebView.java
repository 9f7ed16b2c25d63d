// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.webkit;

import android.content.Context;
import android.view.View;

import com.baidu.EventData;
import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.platform.featurecenter.SailorFeature;
import com.baidu.webkit.sdk.WebView;

public class BdWebView extends WebView {

    private final BdSailorWebViewClientExt clientExt = new BdSailorWebViewClientExt();
    private final WebJsEngine jsEngine = new WebJsEngine();
    private final ViewDelegate viewDelegate = new ViewDelegate();
    private boolean destroyed;

    public class WebJsEngine {
        public void runBaseJavaScript() {
        }
    }

    // Holds the data of the event being dispatched to the features.
    public class ViewDelegate {
        private final EventData eventData = new EventData();

        public EventData getEventData() {
            return eventData;
        }
    }

    public BdWebView(Context context) {
        super(context);
        setWebChromeClient(new BdWebChromeClient());
    }

    @Override
    public BdWebChromeClient getWebChromeClient() {
        return (BdWebChromeClient) super.getWebChromeClient();
    }

    public static BdSailorWebViewClientExt getWebViewClientExt(BdWebView webView) {
        return webView.clientExt;
    }

    public static View getErrorPageView(BdWebView webView) {
        return null;
    }

    public static View getSafePageView(BdWebView webView) {
        return null;
    }

    public BdWebView getWebView() {
        return this;
    }

    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    public WebJsEngine getWebJsEngine() {
        return jsEngine;
    }

    public int getTouchMode() {
        return 0;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isFeatureEnabled(SailorFeature feature) {
        return feature != null && feature.isEnable();
    }

    public void setCachePictureEnabled(boolean enabled) {
    }

    public void processPendingTask() {
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }
}
