// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.platform.monitor;

import com.baidu.browser.sailor.BdSailorWebView;

import java.util.ArrayList;
import java.util.List;

// Page records are kept in memory and never uploaded.
public class BdSailorMonitorEngine {

    private static final BdSailorMonitorEngine INSTANCE = new BdSailorMonitorEngine();

    private final List<Object> records = new ArrayList<Object>();
    private final List<Object> items = new ArrayList<Object>();
    private List<Object> currentDataList;
    private long currentTimestamp;
    private String currentUrl;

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

    public static List<Object> getCurrentDataList(BdSailorMonitorEngine engine) {
        return engine.currentDataList;
    }

    @SuppressWarnings("unchecked")
    public static void setCurrentDataList(BdSailorMonitorEngine engine, List<?> list) {
        engine.currentDataList = (List<Object>) list;
    }

    public static long getCurrentTimestamp(BdSailorMonitorEngine engine) {
        return engine.currentTimestamp;
    }

    public static void setCurrentTimestamp(BdSailorMonitorEngine engine, long timestamp) {
        engine.currentTimestamp = timestamp;
    }

    public static String getCurrentUrl(BdSailorMonitorEngine engine) {
        return engine.currentUrl;
    }

    public static void setCurrentUrl(BdSailorMonitorEngine engine, String url) {
        engine.currentUrl = url;
    }

    public static boolean isCurrentUrl(BdSailorMonitorEngine engine, String url) {
        return url != null && url.equals(engine.currentUrl);
    }

    public static void handlePair(BdSailorMonitorEngine engine, String name, String value) {
        engine.records.add(name + "=" + value);
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public PageType getPageType(BdSailorWebView webView) {
        return PageType.OTHER_PAGE;
    }

    public void submitPair(String name, String value) {
        records.add(name + "=" + value);
    }
}
