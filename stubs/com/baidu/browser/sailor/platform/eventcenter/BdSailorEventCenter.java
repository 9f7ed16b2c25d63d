// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.platform.eventcenter;

public class BdSailorEventCenter {
}
