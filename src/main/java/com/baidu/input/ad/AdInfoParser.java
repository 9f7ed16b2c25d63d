package com.baidu.input.ad;

import android.util.DisplayMetrics;

import com.baidu.input.pub.Global;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads the fields of the ad JSON served with the store and notice lists.
 */
public class AdInfoParser {
    private static final AdInfoParser INSTANCE = new AdInfoParser();

    private AdInfoParser() {
    }

    public static AdInfoParser getInstance() {
        return INSTANCE;
    }

    public int parseInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }

    /**
     * -1 when the key is absent.
     */
    public int parseOptInt(JSONObject json, String key) {
        return json == null ? -1 : json.optInt(key, -1);
    }

    public long parseLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key);
    }

    public String parseString(JSONObject json, String key) {
        return json == null ? null : json.optString(key, null);
    }

    /**
     * An image is served either as a plain URL or as an object holding one URL per screen
     * density; the one for this screen is taken, else any.
     */
    public String parseImageUrl(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        JSONObject urls = json.optJSONObject(key);
        if (urls == null) {
            return json.optString(key, null);
        }
        String url = urls.optString(getImageUrlKey(), null);
        Iterator<String> keys = urls.keys();
        while (url == null && keys.hasNext()) {
            url = urls.optString(keys.next(), null);
        }
        return url;
    }

    public String parseUrl(JSONObject json, String key) {
        return parseImageUrl(json, key);
    }

    public String getImageUrlKey() {
        int dpi = Global.getAppContext().getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        }
        return "xxhdpi";
    }

    public int getInt(JSONObject json, String key) {
        return parseInt(json, key);
    }

    public long getLong(JSONObject json, String key) {
        return parseLong(json, key);
    }

    public String getString(JSONObject json, String key) {
        return parseString(json, key);
    }

    public String getUrl(JSONObject json, String key) {
        return parseImageUrl(json, key);
    }

    public String[] getStringArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i, null);
        }
        return result;
    }
}
