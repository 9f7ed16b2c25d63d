/*
 * NLU element for the contacts domain (code 3). fromJson yields it only when intent is "view" and
 * "object" holds a non-empty "name". Any other shape, or null input, returns null, so callers
 * always get a usable name.
 */
package com.baidu.input.voice.presenter.nlu;

import android.text.TextUtils;

import org.json.JSONObject;

public class ContactNluElement extends NluResultElement {

    private String mName;

    private ContactNluElement(JSONObject origin) {
        super(origin);
        domain = 3;
    }

    public String getName() {
        return mName;
    }

    public static ContactNluElement fromJson(JSONObject json) {
        if (null != json && "view".equals(json.optString("intent"))) {
            JSONObject obj = json.optJSONObject("object");
            if (null != obj) {
                ContactNluElement ret = new ContactNluElement(json);
                ret.mName = obj.optString("name");
                return TextUtils.isEmpty(ret.mName) ? null : ret;
            } else {
                return null;
            }
        }

        return null;
    }

}
