/*
 * Opens the detail page for an emoji icon set. It reads "id" from JSON and starts target 77
 * through IntentManager. It behaves like the emoji-package handler apart from that target code,
 * swallowing all errors and always answering null.
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.pub.IntentManager;

import org.json.JSONObject;

public class OpenEmojiIconDetailHandler implements JSBridgeHandler {

    private String mId;
    private Context mContext;

    public OpenEmojiIconDetailHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject object = new JSONObject(data);
            parseParams(object);
            // A missing or empty id aborts silently, and the page cannot tell success from
            // failure.
            if (TextUtils.isEmpty(mId)) {
                throw new IllegalArgumentException("id can not be empty");
            }
            IntentManager.startTarget(mContext, (byte) 77, mId);
        } catch (Exception e) {
        } finally {
            if (null != function) {
                function.onCallBack(null);
            }
        }
    }


    private void parseParams(JSONObject jsonObject) {
        mId = jsonObject.optString("id");
    }
}
