// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor;

public class BdSailorWebChromeClientExt {

    public void performLongClickExt(BdSailorWebView view, int hitTestResult, String extra0, String extra1,
                                    int x, int y) {
    }
}
