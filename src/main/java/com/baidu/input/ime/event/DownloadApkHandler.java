/*
 * Turns a download request from the web page into a call on IDownloadCallback, passing the url,
 * md5 and size fields from its JSON payload.
 */
package com.baidu.input.ime.event;

import android.text.TextUtils;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadApkHandler implements JSBridgeHandler {

    IDownloadCallback callback;

    public DownloadApkHandler(IDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // Returns without answering the page at all, because the callback function is not invoked
        // on this path.
        if (callback == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {

            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.getString("url");
            String md5 = jsonObject.getString("md5");
            String size = jsonObject.getString("size");
            // The size must be a decimal integer string: "1024" becomes 1024, while "1.5" throws
            // and the page receives null. On success the page gets no reply from this handler.
            int sizeInt = Integer.valueOf(size);
            callback.startDownload(url, md5, sizeInt);

        } catch (JSONException | NumberFormatException e) {
            function.onCallBack(null);
        }

    }

}
