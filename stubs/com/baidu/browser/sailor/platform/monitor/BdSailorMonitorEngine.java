// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.platform.monitor;

import com.baidu.browser.sailor.BdSailorWebView;

import java.util.ArrayList;
import java.util.List;

// Page records are kept in memory and never uploaded.
public class BdSailorMonitorEngine {

    private static final BdSailorMonitorEngine INSTANCE = new BdSailorMonitorEngine();

    private final List<Object> records = new ArrayList<Object>();

    public enum PageType {
        WISE_PAGE, LANDING_PAGE, OTHER_PAGE
    }

    public static class Worker {
        public final BdSailorMonitorEngine platform;

        public Worker(BdSailorMonitorEngine platform) {
            this.platform = platform;
        }
    }

    public static BdSailorMonitorEngine getInstance() {
        return INSTANCE;
    }

    public static String getTag() {
        return "BdSailorMonitorEngine";
    }

    public static List<Object> getRecordList(BdSailorMonitorEngine engine) {
        return engine.records;
    }

    public static void flushRecords(BdSailorMonitorEngine engine) {
        engine.records.clear();
    }

    public PageType getPageType(BdSailorWebView webView) {
        return PageType.OTHER_PAGE;
    }

    public void submitPair(String name, String value) {
        records.add(name + "=" + value);
    }
}
