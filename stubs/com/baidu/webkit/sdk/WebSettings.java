// Stand-in for the browser kernel's web view SDK; it hands on to android.webkit.
package com.baidu.webkit.sdk;

public class WebSettings {

    public enum RenderPriority {
        NORMAL, HIGH, LOW
    }

    public enum PluginState {
        ON, ON_DEMAND, OFF
    }

    // There is no page cache behind android.webkit.
    public static boolean getPageCacheEnabled() {
        return false;
    }
}
