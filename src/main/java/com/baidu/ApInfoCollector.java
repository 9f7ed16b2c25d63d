package com.baidu;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Describes the Wi-Fi access points in range, for coarse positioning.
 */
public class ApInfoCollector {

    private final Context context;

    public ApInfoCollector(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A JSON array of {mac, ssid, rssi}, one per access point, or null when Wi-Fi gives none.
     */
    public String getApInfo() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || !wifi.isWifiEnabled()) {
            return null;
        }
        List<ScanResult> results = wifi.getScanResults();
        if (results == null || results.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (ScanResult result : results) {
                array.put(new JSONObject()
                        .put("mac", result.BSSID)
                        .put("ssid", result.SSID)
                        .put("rssi", result.level));
            }
        } catch (JSONException e) {
            return null;
        }
        return array.toString();
    }

    public String collect() {
        return getApInfo();
    }
}
