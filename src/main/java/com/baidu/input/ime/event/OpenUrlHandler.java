/*
 * Opens a URL from a JS bridge call, either in an external handler or inside the app. The payload
 * gives the URL and an optional ordered list of package names. Each package is tried in turn with
 * a VIEW intent until one starts. If none starts, the list is empty, or the app's own package
 * comes first, the URL goes to the UrlLoader supplied at construction. The parsed values live in
 * fields and are overwritten on each call.
 */
package com.baidu.input.ime.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrlHandler implements JSBridgeHandler{
    private String[] browsers; //目标包名
    private String mUrl;

    private UrlLoader urlLoader;
    public OpenUrlHandler (UrlLoader urlloader){
        this.urlLoader = urlloader;
    }

    @Override
    public void handler(String data, CallBackFunction callBack) {
        try {
            JSONObject json = new JSONObject(data);
            parseParams(json);
            if (TextUtils.isEmpty(mUrl)) {
                throw new IllegalArgumentException("Url must not be empty!");
            }
            Context context = Global.getAppContext();
            Intent intent = createViewIntent(mUrl);
            boolean openResult = false;
            // Packages are tried in list order and the loop stops at the first successful launch.
            // Reaching this app's own package stops it too, without launching, so openResult stays
            // false and the URL loads through urlLoader. For example, with ["a", own, "b"], "b" is
            // never tried.
            if (browsers != null && browsers.length > 0) {
                for (String browser : browsers) {
                    if (context.getPackageName().equals(browser)) {
                        break;
                    } else {
                        // The same Intent is reused, so each attempt replaces the package set by
                        // the previous one.
                        openResult = launchInBrowser(intent, browser);
                        if (openResult) {
                            break;
                        }
                    }
                }
            } else {
                // With no package list, the intent is left unrestricted, so the system picks the
                // handler.
                openResult = launchInBrowser(intent, null);
            }
            if (!openResult) {
                urlLoader.loadUrl(mUrl);
            }
        } catch (JSONException e) {
            // ignore
        } catch (IllegalArgumentException ie) {
            // ignore
        } finally {
            if (callBack != null) {
                callBack.onCallBack(null);
            }
        }
    }

    private void parseParams(JSONObject obj) {
        mUrl = obj.optString("url");
        // This resets the list so a browsers array from an earlier call cannot carry over into
        // this one.
        browsers = null;
        final JSONArray jsonArray = obj.optJSONArray("browsers");
        if (jsonArray != null && jsonArray.length() > 0) {
            browsers = new String[jsonArray.length()];
            for (int i = 0; i < browsers.length; i++) {
                browsers[i] = jsonArray.optString(i);
            }
        }
    }

    private boolean launchInBrowser(Intent intent, String browserPackage) {
        // With a null or empty package name, the intent keeps whatever package it already has.
        if (!TextUtils.isEmpty(browserPackage)) {
            intent.setPackage(browserPackage);
        }
        return IntentManager.startIntent(Global.getAppContext(), intent, (byte) 30);
    }

    public interface UrlLoader {
        void loadUrl(String url);
    }

    @SuppressLint("InlinedApi")
    private Intent createViewIntent(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK,
            // which is added just below. NEW_TASK is also needed because the app context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
