/*
 * Handles a request from the web page to close its screen: it finishes the ImeSearchActivity
 * passed in as the context, then answers the page with an empty string.
 */
package com.baidu.input.ime.event;

import android.content.Context;

import com.baidu.input.ImeSearchActivity;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

public class CloseWebViewHandler implements JSBridgeHandler {
    private Context activity;
    public CloseWebViewHandler(Context context) {

        this.activity = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        ((ImeSearchActivity) activity).finish();
        function.onCallBack("");
    }


}
