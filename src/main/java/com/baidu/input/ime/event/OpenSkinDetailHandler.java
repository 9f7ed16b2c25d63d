/*
 * Opens a skin detail screen when a JS bridge call asks for it. The JSON payload's id, type and
 * token are copied into fields. A token or a non-negative id is required, and so is a non-negative
 * type. The values are passed in a Bundle to IntentManager.startAppMain. Any exception is
 * swallowed, and a non-null callback is always answered with null.
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.pub.IntentManager;

import org.json.JSONObject;

public class OpenSkinDetailHandler implements JSBridgeHandler {
    private int mId = -1;
    private int mType = -1;
    private String token;
    private Context mContext;

    public OpenSkinDetailHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction callBack) {
        try {
            parseParams(new JSONObject(data));
            // Either a non-empty token or an id of 0 or more is enough to continue, and both may
            // be given.
            if (TextUtils.isEmpty(token) && mId < 0) {
                throw new IllegalArgumentException("token and id are all empty!");
            }
            if (mType < 0) {
                throw new IllegalArgumentException("type can not be empty!");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("skin_type", mType);
            bundle.putInt("skin_id", mId);
            bundle.putString("skin_token", token);
            IntentManager.startAppMain(mContext, 0, 1, bundle);
        } catch (Exception e) {
            // ignore
        } finally {
            if (callBack != null) {
                callBack.onCallBack(null);
            }
        }
    }

    private void parseParams(JSONObject obj) {
        // A missing key leaves -1, which the checks above treat as "not given".
        mId = obj.optInt("id", -1);
        mType = obj.optInt("type", -1);
        token = obj.optString("token");
    }
}
