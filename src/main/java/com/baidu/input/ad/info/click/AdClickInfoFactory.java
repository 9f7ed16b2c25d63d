/*
 * Builds concrete click info objects from two sources. One is the ad's JSON: a slot chosen by
 * position type, then a nested object named by that slot's click_type string. The other is an
 * Intent's "click" extra, which holds JSON with a numeric click_type. Both paths map codes 1 to 4
 * onto the Download, Details, Web and Icon classes and return null for anything else.
 */
package com.baidu.input.ad.info.click;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据JSON数据或Intent创建AdClickInfo
 *
 */

public class AdClickInfoFactory {

    /**
     * 根据广告位的JSON数据创建AdClickInfo
     * @param type 广告位类型：0 广告本身，1 按钮1，2 按钮2
     * @param in 广告位的JsonObject
     */
    public final static AdClickInfo create(AdInfo adInfo, int type, JSONObject in) {
        // Example: type 1 selects "click_btn_1". A slot of
        // {"click_type":"website","website":{...}} gives code 3, and AdClickInfo4Web is built from
        // the "website" object.
        AdClickInfo info = null;
        AdInfoParser parser = AdInfoParser.getInstance();
        String posId = null;

        if (in != null && adInfo != null && parser != null) {
            switch (type) {
                case 0:
                    posId = "click_ad";
                    break;

                case 1:
                    posId = "click_btn_1";
                    break;

                case 2:
                    posId = "click_btn_2";
                    break;
            }
        }
        // posId stays null when in, adInfo or parser is null or type is outside 0 to 2, so in is
        // never dereferenced when null.
        if (!TextUtils.isEmpty(posId)) {
            JSONObject adInfoObject = in.optJSONObject(posId);
            if (adInfoObject != null) {
                // optString returns "" for a missing key, which maps to code 0 and a null result.
                // A missing nested object also yields null from createByType.
                String adClickType = adInfoObject.optString("click_type");
                if (adInfoObject != null && adClickType != null) {
                    JSONObject adClickInfoObject = adInfoObject.optJSONObject(adClickType);
                    int clickType =  parseClickType(adClickType);
                    info = AdClickInfoFactory.createByType(adInfo, clickType, adClickInfoObject);
                }
            }
        }
        return info;
    }

    private final static AdClickInfo createByType(AdInfo adInfo, int type, JSONObject in) {
        AdClickInfo info = null;

        // Both the click object and adInfo are required; unknown codes, including 5, give null.
        if (in != null && adInfo != null) {
            switch (type) {
                case 1:
                    info = new AdClickInfo4Download(adInfo, in);
                    break;
                case 2:
                    info = new AdClickInfo4Details(adInfo, in);
                    break;

                case 3:
                    info = new AdClickInfo4Web(adInfo, in);
                    break;

                case 4:
                    info = new AdClickInfo4Icon(adInfo, in);
                    break;

                default:
                    break;
            }
        }

        return info;
    }

    public final static AdClickInfo fromIntent(Intent intent) {
        JSONObject inObject = null;
        if (intent != null) {
            String clickString = intent.getStringExtra("click");
            // A missing extra, an empty string or malformed JSON leaves inObject null, so null is
            // returned.
            if (!TextUtils.isEmpty(clickString)) {
                try {
                    inObject = new JSONObject(clickString);
                } catch (JSONException e) {
                }
            }
        }

        AdClickInfo info = null;
        if (inObject != null && inObject.has("click_type")) {
            // Here click_type is read as a number, unlike the string names that create uses.
            switch (AdInfoParser.getInstance().parseInt(
                    inObject, "click_type")) {
                case 1:
                    info = new AdClickInfo4Download(inObject);
                    break;
                case 2:
                    info = new AdClickInfo4Details(inObject);
                    break;
                case 3:
                    info = new AdClickInfo4Web(inObject);
                    break;
                case 4:
                    info = new AdClickInfo4Icon(inObject);
                    break;
                default:
                    break;
            }
        }

        return info;
    }

    private final static int parseClickType(String type) {
        final AdInfoParser parser = AdInfoParser.getInstance();
        // A null type or a missing parser gives 0, which createByType turns into null.
        if (type == null || parser == null) {
            return 0;

        } else if (type.equals("download")) {
            return 1;

        } else if (type.equals("details")) {
            return 2;

        } else if (type.equals("website")) {
            return 3;

        } else if (type.equals("shortcut")) {
            return 4;

        } else if (type.equals("banner_for_lite")) {
            // Code 5 has no case in createByType, so "banner_for_lite" slots produce no click
            // info.
            return 5;
        }

        return 0;
    }
}
