/*
 * Handler bound to the supplied looper that dispatches web view work by message code: pending-task
 * processing, a base JavaScript run, or an extended-search notification.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.SailorFeature;
import com.baidu.browser.sailor.webkit.BdWebView;

public class WebViewMessageHandler extends Handler {
    final BdWebView webView;
    
    public WebViewMessageHandler(BdWebView bdWebView, Looper looper) {
        super(looper);
        webView = bdWebView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // This case acts on the web view carried in msg.obj, not the handler's own field,
                // so the sender must attach a BdWebView or the cast throws.
                BdWebView target = (BdWebView) msg.obj;
                target.processPendingTask();
                break;
            }
            case 1048832: {
                webView.getWebJsEngine().runBaseJavaScript();
                break;
            }
            case 1048833: {
                // Notify the extended search feature, if it is available and enabled
                SailorFeature ef = BdSailorPlatform.getFeatureCenter().getFeatureByName("EXTSEARCH");
                if ((ef != null) && (ef.isEnable())) {
                    ef.notifyEvent(webView, 1);
                }
                break;
            }
            // Other codes are ignored.
            default: {
                break;
            }
        }
    }
}
