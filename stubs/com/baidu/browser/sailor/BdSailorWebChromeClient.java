// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor;

import android.os.Message;

import com.baidu.webkit.sdk.JsPromptResult;

public class BdSailorWebChromeClient {

    public void onProgressChanged(BdSailorWebView view, int newProgress) {
    }

    public boolean onJsPrompt(BdSailorWebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        return false;
    }

    public boolean onCreateWindow(BdSailorWebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        return false;
    }
}
