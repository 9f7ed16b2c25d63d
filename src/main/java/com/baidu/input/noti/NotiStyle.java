/*
 * Holds a notification's optional candidate-area and status-bar display zones and converts them to
 * and from JSON under the keys cand and status_bar. There are two parse paths, full and lite,
 * which differ only in the zone parse method they call. Both walk every key, skip empty keys and
 * values that are not objects, and ignore unknown keys. toJson writes only the zones that are
 * present, so a style with neither zone serializes to an empty object.
 */
package com.baidu.input.noti;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知的播报样式
 */
public class NotiStyle implements IJsonConvert {
    private AbsNotiZone.NotiCandZone candZone; // 候选区
    private AbsNotiZone.NotiStatusBarZone statusBarZone; // 状态栏区

    public final AbsNotiZone.NotiCandZone getCandZone() {
        return candZone;
    }

    public final AbsNotiZone.NotiStatusBarZone getStatusBarZone() {
        return statusBarZone;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        if (candZone != null) {
            obj.put("cand", candZone.toJson());
        }
        if (statusBarZone != null) {
            obj.put("status_bar", statusBarZone.toJson());
        }
        return obj;
    }

    /**
     * 解析完整的显示区间数据
     *
     * @param obj 区间配置数据
     * @param info 所属的通知信息
     */
    public void parseJson(JSONObject obj, NotificationInfo info) {
        // Each recognized key is parsed into a freshly created zone that replaces any earlier one.
        // Zones missing from obj keep their previous values, so parsing into a reused style can
        // mix old and new zones.
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // optJSONObject returns null for a missing value or one that is not an object, so a
            // string under cand is skipped rather than throwing.
            JSONObject zoneJson = obj.optJSONObject(key);
            if (zoneJson == null) {
                continue;
            }
            if ("cand".equals(key)) {
                candZone = new AbsNotiZone.NotiCandZone();
                candZone.parseJson(zoneJson, info);
            } else if ("status_bar".equals(key)) {
                statusBarZone = new AbsNotiZone.NotiStatusBarZone();
                statusBarZone.parseJson(zoneJson, info);
            }
        }
    }

    /**
     * 解析精简的显示区间数据
     *
     * @param obj 区间配置数据
     * @param info 所属的通知信息
     */
    public void parseJsonLite(JSONObject obj, NotificationInfo info) {
        // Uses the same key filtering as parseJson; only the zone parser it calls differs.
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            JSONObject zoneJson = obj.optJSONObject(key);
            if (zoneJson == null) {
                continue;
            }
            if (key.equals("cand")) {
                candZone = new AbsNotiZone.NotiCandZone();
                candZone.parseJsonLite(zoneJson, info);
            } else if (key.equals("status_bar")) {
                statusBarZone = new AbsNotiZone.NotiStatusBarZone();
                statusBarZone.parseJsonLite(zoneJson, info);
            }
        }
    }
}
