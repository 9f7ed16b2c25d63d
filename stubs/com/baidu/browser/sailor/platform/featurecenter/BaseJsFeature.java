// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.platform.featurecenter;

public class BaseJsFeature extends WebViewFeature {

    public void onEvent(String method, String params, String callback) {
    }

    public String resolve(String method, String params, String callback) {
        return null;
    }
}
