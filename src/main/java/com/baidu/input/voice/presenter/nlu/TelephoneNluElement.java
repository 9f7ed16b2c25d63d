/*
 * Builds a call result from a JSON result whose intent is "call", reading name and number from its
 * "object" member and setting domain to 2. A null root, another intent or a missing object returns
 * null.
 */
package com.baidu.input.voice.presenter.nlu;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 拨打电话
 *
 */

public class TelephoneNluElement extends NluResultElement {

    private String mName;

    private String number;

    private TelephoneNluElement(JSONObject root) {
        super(root);
        domain = 2;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return number;
    }

    /**
     * 拨号，intent 为 "call"，object 中含 name 和 number，两者都为空时不生成结果
     */

    public static TelephoneNluElement fromJson(JSONObject root) {
        TelephoneNluElement e = null;
        if (root != null) {
            String intent = root.optString("intent");
            if ("call".equals(intent)) {
                JSONObject objObj = root.optJSONObject("object"
                );
                if (objObj != null) {
                    TelephoneNluElement ee = new TelephoneNluElement(root);
                    ee.mName = objObj.optString("name");
                    ee.number = objObj.optString("number");
                    // Keeps the element when at least one field is non-empty. For example, an
                    // object holding only an empty name gives null, while a number alone is
                    // enough. Missing fields read as "" through optString, so the getters never
                    // return null for a returned element.
                    if (!TextUtils.isEmpty(ee.mName) || !TextUtils.isEmpty(ee.number)) {
                        e = ee;
                    }
                }
            }
        }
        return e;
    }
}
