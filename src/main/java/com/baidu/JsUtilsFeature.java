package com.baidu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.BaseJsFeature;

import org.json.JSONException;
import org.json.JSONObject;

public class JsUtilsFeature extends BaseJsFeature
        implements WebViewEventListener, ResolvingEventListener {

    @Override
    public void onEvent(String method, String params, String callback) {
        if ("shareWebPage".equals(method)) {
            postSharePage(params, callback);
            releaseWebViewReference();
        } else if ("shareWebText".equals(method)) {
            postShareText(params);
            releaseWebViewReference();
        } else if ("getSearchParams".equals(method)) {
            sendSearchParams(callback);
        } else if ("getDeviceInfo".equals(method)) {
            sendDeviceInfo(params, callback);
        } else if ("addToLauncher".equals(method)) {
            postAddToLauncher(params);
        }
    }

    @Override
    public String resolve(String method, String params, String callback) {
        if ("checkPackageStatus".equals(method)) {
            return queryPackageStatus(params);
        }
        return "";
    }

    private void postShareText(final String text) {
        SdkFeatureChecker.post(new ShareWebTextTask(this, text));
    }

    private void postSharePage(final String url, final String title) {
        SdkFeatureChecker.post(new ShareWebPageTask(this, url, title));
    }

    private void postAddToLauncher(final String infoUrl) {
        SdkFeatureChecker.post(new AddToLauncherTask(this, infoUrl));
    }

    private void sendSearchParams(final String jsCallback) {
        String json = BdSailor.getInstance().getSailorClient().getSearchParams();
        runJsCallback(SdkFeatureChecker.buildJsCallback(jsCallback, json));
    }

    private void sendDeviceInfo(final String aParams, final String jsCallback) {
        String res = BdSailor.getInstance().getSailorClient().getDeviceInfo();
        String script = SdkFeatureChecker.buildJsCallback(jsCallback, res);
        runJsCallback(script);
    }

    private String queryPackageStatus(final String packageName) {
        Context context = BdSailorPlatform.getInstance().getAppContext();
        PackageManager mPackageManager = context.getPackageManager();
        String json = "";
        if (!TextUtils.isEmpty(packageName)) {
            JSONObject jsonObject = new JSONObject();
            try {
                PackageInfo info = mPackageManager.getPackageInfo(packageName, 0);
                if (info != null) {
                    BdLog.d("BdJsUtilsFeature", "package info versionName "
                            + info.versionName + ",versionCode:" + info.versionCode + ",info=" + info);
                    jsonObject.put("installStatus", true);
                    jsonObject.put("versionName", info.versionName);
                    jsonObject.put("versionCode", info.versionCode);
                }
                json = jsonObject.toString();
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    jsonObject.put("installStatus", false);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                json = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
