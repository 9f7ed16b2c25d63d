// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor;

import android.view.View;

public class BdSailorWebViewClientExt {

    public enum ENativeViewType {
        ERROR_PAGE_VEIEW, SAFE_PAGE_VIEW
    }

    public void showNativeView(View view, ENativeViewType type) {
    }

    public void onGoBackOrForwardAnimationStart(BdSailorWebView view, int steps) {
    }

    public void onGoBackOrForwardAnimationFinish(BdSailorWebView view, int steps) {
    }
}
