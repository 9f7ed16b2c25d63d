// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.net;

public class BdNet {

    public enum HttpMethod {
        METHOD_GET, METHOD_POST
    }

    public enum NetError {
        ERROR_RUN_EXCEPTION, ERROR_CONNECT_TIMEOUT, ERROR_IO, ERROR_REDIRECT
    }

    public enum NetState {
        STATE_CONNECT_START, STATE_CONNECT_SETUP, STATE_DISCONNECT
    }

    public int getPriority() {
        return 0;
    }
}
