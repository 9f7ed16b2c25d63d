/*
 * Builds a weather result from a JSON result whose intent is exactly "get", taking the keyword
 * from object.keyword and setting domain to 5. A null root, another intent or a missing object
 * returns null, and a missing keyword field becomes "".
 */
package com.baidu.input.voice.presenter.nlu;

import org.json.JSONObject;

/**
 * 天气，intent 为 "get"，关键词取自 object.keyword
 */

public class WeatherNluElement extends NluResultElement {

    private String keyword;

    private WeatherNluElement(JSONObject root) {
        super(root);
        domain = 5;
    }

    public static NluResultElement fromJson(JSONObject root) {
        NluResultElement element = null;
        if (root != null) {
            String intent = root.optString("intent");
            if ("get".equals(intent)) {
                JSONObject objObj = root.optJSONObject("object");
                if (objObj != null) {
                    WeatherNluElement e = new WeatherNluElement(root);
                    e.keyword = objObj.optString("keyword");
                    element = e;
                }
            }
        }
        return element;
    }

    public String getKeyword() {
        return keyword;
    }
}
