/*
 * Sets the search screen's title from a JS bridge call: a non-empty "title" in the JSON parameter
 * is shown in the screen's title view and answered with "200", while an empty or missing one is
 * answered with "0".
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.input.ImeSearchActivity;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

import org.json.JSONObject;

public class SetWebViewTitleHandler implements JSBridgeHandler {
    private Context activity;

    public SetWebViewTitleHandler(Context activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String param, CallBackFunction function) {
        // Malformed JSON, or a context that is not ImeSearchActivity, throws here. The exception
        // is swallowed, so the caller then gets no callback at all.
        try {
            JSONObject json = new JSONObject(param);
            String title = json.optString("title");
            if (!TextUtils.isEmpty(title)) {
                ((TextView)(((ImeSearchActivity) activity).getTitleTv())).setText(title);
                function.onCallBack("200");
            } else {
                function.onCallBack("0");
            }
        } catch (Exception e) {
        }

    }
}
