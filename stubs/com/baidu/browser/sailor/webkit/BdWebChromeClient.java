// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.webkit;

import android.webkit.WebChromeClient;

// The system web view shows no text magnifier, so there is none to hide.
public class BdWebChromeClient extends WebChromeClient {

    public void hideMagnifier(BdWebView view, int x, int y) {
    }
}
