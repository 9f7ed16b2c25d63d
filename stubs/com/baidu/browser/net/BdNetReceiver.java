// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.net;

// No proxy is in use on this machine.
public class BdNetReceiver {

    public void start() {
    }

    public boolean isCmwap() {
        return false;
    }

    public String getProxyUrl() {
        return null;
    }

    public int getProxyPort() {
        return 0;
    }
}
