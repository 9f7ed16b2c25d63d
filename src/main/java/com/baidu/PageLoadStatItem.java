/*
 * Carries one page-load measurement as an AdItem of type PAGE_LOAD: the URL that DataHandler
 * matches against the current page, and timings that getData serializes as JSON. DataHandler
 * parses that JSON, adds the type and appends it to the current item list.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;

import org.json.JSONException;
import org.json.JSONObject;

class PageLoadStatItem implements AdItem {
    final PageLoadMonitor monitor;
    final long t1;
    final long t2;
    final long t3;
    final long clickLpStart;
    final long tcHttpCode;
    final String url;

    PageLoadStatItem(PageLoadMonitor monitor, String url, long t1, long t2, long t3,
                     long clickLpStart, long tcHttpCode) {
        this.monitor = monitor;
        this.url = url;
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
        this.clickLpStart = clickLpStart;
        this.tcHttpCode = tcHttpCode;
    }

    @Override
    public int getType() {
        return StatisticType.PAGE_LOAD;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getData() {
        // Builds a fresh object on each call; a JSONException is logged and whatever keys were
        // already written are returned.
        JSONObject json = new JSONObject();
        try {
            json.put("T1", t1);
            json.put("T2", t2);
            json.put("T3", t3);
            json.put("click_lpstart", clickLpStart);
            json.put("tc_httpcode", tcHttpCode);
        } catch (JSONException e) {
            BdLog.a(e);
        }
        return json.toString();
    }
}
