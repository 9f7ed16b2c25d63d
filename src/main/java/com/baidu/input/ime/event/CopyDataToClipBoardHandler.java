/*
 * Handles a request from the web page to copy text: it reads the "text" field from a JSON payload
 * and puts it on the clipboard through ClipUtils. The page receives "200" on success and "0"
 * otherwise.
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyDataToClipBoardHandler implements JSBridgeHandler {

    private Context mContext;

    public CopyDataToClipBoardHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handler(String s, CallBackFunction callBackFunction) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // optString yields an empty string when "text" is absent, so a missing field takes the
            // "0" branch, the same as empty text.
            String text = jsonObject.optString("text");
            if (!TextUtils.isEmpty(text)){
                ClipUtils.copyText(mContext,text);
                callBackFunction.onCallBack("200");
            }else{
                callBackFunction.onCallBack("0");
            }
        } catch (JSONException e) {
            // Input that is not a JSON object also answers "0", so the page sees only two
            // outcomes.
            callBackFunction.onCallBack("0");
        }
    }
}
