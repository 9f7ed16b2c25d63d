package com.baidu;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.webkit.BdWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsFeature extends WebViewEventForwarder {

    private void handlePageVideoEvent(String aParams, String jsCallback) {
        BdWebView webView = mWebView;
        releaseWebViewReference();
        if (webView == null || webView.isDestroyed()) {
            Log.e("VideoJs", "video webview is null or destroyed");
            return;
        }
        int id = 0;
        String data = "";
        try {
            JSONObject object = new JSONObject(aParams);
            id = object.getInt("id");
            data = object.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("VideoJs", "js parse error for video:" + aParams);
            return;
        }
        if (webView.getWebViewClient() != null) {
            SdkFeatureChecker.post(new VideoScriptTask(this, webView, id, data, jsCallback));
        } else {
            Log.e("VideoJs", "webview getWebViewClient return null");
        }
    }

    public void requestVideoUrl(String aParams, String jsCallback) {
        if (!TextUtils.isEmpty(aParams)) {
            String url = "";
            try {
                JSONObject json = new JSONObject(aParams);
                url = json.optString("url", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BdSailor.getInstance().getSailorClient().doVideoGetUrl(url, jsCallback);
        }
    }

    @Override
    public void onEvent(String method, String aParams, String jsCallback) {
        BdLog.d("VideoJs", "Method=" + method + ", aParams=" + aParams);
        if ("onPageVideoEvent".equals(method)) {
            handlePageVideoEvent(aParams, jsCallback);
        } else if ("doVideoGetUrl".equals(method)) {
            requestVideoUrl(aParams, jsCallback);
        }
    }

    public void executeJs(final String result, final String jsCallback) {
        String script = SdkFeatureChecker.buildJsCallback(jsCallback, result);
        BdWebView webView = mWebView;
        releaseWebViewReference();
        SdkFeatureChecker.post(new LoadUrlTask(this, webView, script));
    }
}
