/*
 * Measures how long a landing page takes to load in the current web view, counting from a
 * navigation that starts on a WISE_PAGE, and reports the result as a PageLoadStatItem.
 * onNavigationStart resets all state, records the start time and classifies a URL with a tc path
 * segment as either a transcoded page or a jump URL. The response and status-code callbacks record
 * only for that jump URL, onPageVisible stamps the landing start, and onPageFinished computes the
 * timings relative to the navigation start and submits them. Callbacks from web views other than
 * the current one are ignored, except onPageStarted.
 */
package com.baidu;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.platform.monitor.BdSailorMonitorEngine;

public class PageLoadMonitor {
    private static PageLoadMonitor instance;
    /**
     * Set for a tc URL with srd=1 and appui other than alaxs; lets onPageVisible and
     * onPageFinished treat the page as a landing page whatever type the engine reports.
     */
    private boolean transcode;
    /**
     * Zero means no measurement is in progress, and onPageFinished then submits nothing.
     */
    private long navStart;
    private long responseTime;
    private long landingStart;
    private long finishTime;
    private long pageStartForLanding;
    private long pageStart;
    private long httpCode;
    /**
     * The tc URL whose main-resource response and status code are recorded; null after a reset.
     */
    private String jumpUrl;

    private PageLoadMonitor() {
    }

    public static synchronized PageLoadMonitor getInstance() {
        if (instance == null) {
            instance = new PageLoadMonitor();
        }
        return instance;
    }

    public void onMainResourceHttpCodeDid(BdSailorWebView webView, int statusCode, String url) {
        if (webView == BdSailor.getInstance().getCurSailorWebView() && TextUtils.equals(url,
                jumpUrl)) {
            BdLog.d("dev01", "onMainResourceHttpcodeDid : " + url + " code: " + statusCode);
            httpCode = statusCode;
        }
    }

    public void onNavigationStart(BdSailorWebView webView, String url) {
        // Only URLs starting with http start a measurement; any other URL leaves the current state
        // untouched.
        if (webView == BdSailor.getInstance().getCurSailorWebView() && (
                url != null && url.startsWith("http"))) {
            reset();
            BdSailorMonitorEngine monitorEngine = BdSailorMonitorEngine.getInstance();
            BdSailorMonitorEngine.PageType pageType = monitorEngine.getPageType(webView);
            if (pageType == BdSailorMonitorEngine.PageType.WISE_PAGE) {
                this.navStart = System.currentTimeMillis();
                Uri uri = Uri.parse(url);
                if (uri != null && uri.getPathSegments().contains("tc")) {
                    if ("1".equals(uri.getQueryParameter("srd")) && !"alaxs".equals(uri
                            .getQueryParameter("appui"))) {
                        BdLog.d("dev01", "TC new transcode page : " + url);
                        this.transcode = true;
                    } else {
                        BdLog.d("dev01", "TC JUMP PAGE : " + url);
                        this.jumpUrl = url;
                    }
                }
            }
        }
    }

    public void onPageStarted(BdSailorWebView webView, String url) {
        BdLog.d("dev01", "onPageStarted : " + url);
        // Recorded for every web view and copied into pageStartForLanding when the landing page
        // becomes visible.
        this.pageStart = System.currentTimeMillis();
    }

    public void onMainResourceResponseDid(BdSailorWebView webView, String url) {
        if (webView == BdSailor.getInstance().getCurSailorWebView() && TextUtils.equals(url,
                jumpUrl)) {
            this.responseTime = System.currentTimeMillis();
            BdLog.d("dev01", "onMainResourceResponseDid : " + url);
        }
    }

    public void onPageVisible(BdSailorWebView webView, String url) {
        if (webView == BdSailor.getInstance().getCurSailorWebView()) {
            BdSailorMonitorEngine monitorEngine = BdSailorMonitorEngine.getInstance();
            BdSailorMonitorEngine.PageType pageType = monitorEngine.getPageType(webView);
            if (this.transcode || pageType == BdSailorMonitorEngine.PageType.LANDING_PAGE) {
                this.landingStart = System.currentTimeMillis();
                this.pageStartForLanding = this.pageStart;
            }
        }
    }

    public void onPageFinished(BdSailorWebView webView, String url) {
        if (webView == BdSailor.getInstance().getCurSailorWebView()) {
            BdSailorMonitorEngine monitorEngine = BdSailorMonitorEngine.getInstance();
            BdSailorMonitorEngine.PageType pageType = monitorEngine.getPageType(webView);
            if (this.transcode || pageType == BdSailorMonitorEngine.PageType.LANDING_PAGE) {
                if (this.navStart == 0) {
                    return;
                }

                finishTime = System.currentTimeMillis();
                // t1 stays 0 when no response for the jump URL was seen. E.g. navStart 1000,
                // response 1300, visible 1800, finish 2500 and pageStart 1600 give T1 300, T2 800,
                // T3 1500 and click_lpstart 600.
                long t1 = 0L;
                if (this.responseTime != 0L) {
                    t1 = this.responseTime - this.navStart;
                }
                long t2 = this.landingStart - this.navStart;
                long t3 = this.finishTime - this.navStart;
                long clickLpStart = this.pageStartForLanding - this.navStart;

                BdSailorMonitorEngine.getInstance().addItem(new PageLoadStatItem(this, url, t1, t2, t3, clickLpStart,
                        this.httpCode));
            }
            // The jump url is kept until the next navigation starts.
            this.navStart = 0L;
            this.responseTime = 0L;
            this.landingStart = 0L;
            this.finishTime = 0L;
            this.pageStartForLanding = 0L;
            this.pageStart = 0L;
            this.httpCode = 0L;
            this.transcode = false;
        }
    }

    private void reset() {
        this.navStart = 0L;
        this.responseTime = 0L;
        this.landingStart = 0L;
        this.finishTime = 0L;
        this.jumpUrl = null;
        this.pageStartForLanding = 0L;
        this.pageStart = 0L;
        this.httpCode = 0L;
        this.transcode = false;
    }
}
