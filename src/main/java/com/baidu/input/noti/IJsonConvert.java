/*
 * Converts an object to JSON and fills a NotificationInfo from full or lite JSON.
 */
package com.baidu.input.noti;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonConvert {

    JSONObject toJson() throws JSONException;

    void parseJson(JSONObject json, NotificationInfo info);

    void parseJsonLite(JSONObject json, NotificationInfo info);
}
