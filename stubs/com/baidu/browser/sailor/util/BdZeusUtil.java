// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.util;

// Only the system web view is present, never the Zeus kernel.
public class BdZeusUtil {

    public static boolean isWebkitLoaded() {
        return false;
    }
}
