// Stand-in for the browser kernel's service locator (not the keyboard's ServiceLocator3): the
// kernel here is android.webkit, whose cache is shared by every web view of the application.
package com.baidu;

import android.content.Context;
import android.webkit.WebView;

import com.baidu.browser.sailor.BdSailor;

public class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public void clearCache() {
        Context context = BdSailor.getInstance().getAppContext();
        if (context != null) {
            WebView webView = new WebView(context);
            webView.clearCache(true);
            webView.destroy();
        }
    }
}
