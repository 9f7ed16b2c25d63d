/*
 * Opens the skin list activity for a JS bridge call. It reads url and name from the JSON payload
 * and launches ImeOpcateSkinActivity with them as extras. A missing or empty url aborts the
 * launch. Errors are swallowed, and a non-null callback is always answered with null.
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.ImeOpcateSkinActivity;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

import org.json.JSONObject;

public class OpenSkinListHandler implements JSBridgeHandler {
    private String mUrl;
    private String mName;
    private Context mContext;

    public OpenSkinListHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction callBack) {
        try {
            parseParams(new JSONObject(data));
            // optString gives an empty string for a missing key, so an absent url stops here
            // before any Intent is built.
            if (TextUtils.isEmpty(mUrl)) {
                throw new IllegalArgumentException("Url must not be empty!");
            }
            Intent imeIntent = new Intent();
            imeIntent.putExtra("url", mUrl);
            imeIntent.putExtra("name", mName);
            imeIntent.putExtra("key", 48424);
            imeIntent.setClass(mContext, ImeOpcateSkinActivity.class);
            // mContext must be able to start activities; a failure here is caught below like any
            // other.
            mContext.startActivity(imeIntent);
        } catch (Exception e) {
            // ignore
        } finally {
            if (callBack != null) {
                callBack.onCallBack(null);
            }
        }
    }

    private void parseParams(JSONObject obj) {
        mUrl = obj.optString("url");
        mName = obj.optString("name");
        if (mName == null) {
            mName = "";
        }
    }
}
