/*
 * Builds a Base64 query string from a JSON object holding the device CUID and the query text, plus
 * Base64 access-point info when coarse location permission is granted. buildQuery gets the CUID
 * through getCuid, adds the fields, then encodes the whole JSON text as UTF-8 Base64.
 */
package com.baidu.input.network;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.ApInfoCollector;
import com.baidu.DeviceIdHelper;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.util.Base64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CardQueryManager {
    public static String buildQuery(String query, Context context) {
        // A null or empty query returns "" without reading any device id.
        if (!TextUtils.isEmpty(query)) {
            String cuid = getCuid(context);
            String sb = null;
            try {
                JSONObject object = new JSONObject();
                object.put("cuid", cuid);
                object.put("query", query);
                addApInfo(object, context);
                sb = object.toString();
            } catch (JSONException ignored) {
            }
            // sb stays null only if a JSON put threw, and that case also returns "".
            if (sb != null) {
                return Base64Encoder.B64Encode(sb, "UTF-8");
            }
        }
        return "";
    }

    private static String getCuid(Context context) {
        String result = null;
        try {
            result = DeviceIdHelper.getCUID(context);
        } catch (Exception ignored) {
        }
        // A failing or null CUID lookup becomes "", so the "cuid" key is still written; a found
        // CUID is URL-encoded before it goes into the JSON.
        return result != null ? ImeBaseGlobal.urlEncode(result) : "";
    }

    private static void addApInfo(JSONObject object, Context context) {
        // Without the permission the "apinfo" key is left out; with it, a null result gives "" and
        // an exception leaves the key unset.
        boolean permission = PermissionUtils.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
        try {
            if (permission) {
                String apInfo = new ApInfoCollector(context).getApInfo();
                object.put("apinfo", apInfo != null ? Base64Encoder.B64Encode(apInfo, "UTF-8") : "");
            }
        } catch (Exception ignored) {
        }
    }
}
