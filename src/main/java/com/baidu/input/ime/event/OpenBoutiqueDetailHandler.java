/*
 * Opens the app's detail view for a boutique app entry sent by the web page. It copies the JSON
 * fields into BoutiqueDownload, places that object in a Bundle under "boutique_info", and starts
 * the main app screen through IntentManager. Failures are swallowed, and the page always gets a
 * null callback.
 */
package com.baidu.input.ime.event;

import android.os.Bundle;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.layout.store.boutique.BoutiqueDownload;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import org.json.JSONObject;

public class OpenBoutiqueDetailHandler implements JSBridgeHandler {

    /**
     * These fields are refilled by parseParams on every call and hold only the last request's
     * values.
     */
    private String mId;
    private String mDescription;
    private String mDownloadUrl;
    private int mSize;
    private String mPackageName;
    private String displayName;
    private String thumbLeftUrl;
    private String thumbRightUrl;
    private String versionName;
    private String timestamp;
    private String storeIconUrl;
    private boolean isStoreRecommend;

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject object = new JSONObject(data);
            // Missing fields do not throw: strings default to empty, the size to 0 and the
            // recommend flag to false.
            parseParams(object);
            // The fourth constructor argument is always null here. The argument order differs from
            // the field order, so keep it aligned with the BoutiqueDownload constructor.
            BoutiqueDownload downloadInfo = new BoutiqueDownload(mId, mPackageName, displayName,
                    null, storeIconUrl, thumbLeftUrl, thumbRightUrl, isStoreRecommend,
                    mDescription, versionName, mDownloadUrl, mSize, timestamp);
            Bundle bundle = new Bundle();
            bundle.putParcelable("boutique_info", downloadInfo);
            // Uses the application context rather than an activity, with the fixed arguments 3 and
            // -1 and the bundle built above.
            IntentManager.startAppMain(Global.getAppContext(), 3, -1, bundle);
        } catch (Exception e) {
        } finally {
            if (null != function) {
                function.onCallBack(null);
            }
        }
    }

    private void parseParams(JSONObject jsonObject) {
        mId = jsonObject.optString("id");
        timestamp = jsonObject.optString("timestamp");
        isStoreRecommend = jsonObject.optBoolean("is_store_recommend");
        versionName = jsonObject.optString("version_name");
        mDescription = jsonObject.optString("description");
        mDownloadUrl = jsonObject.optString("download_url");
        mPackageName = jsonObject.optString("package_name");
        displayName = jsonObject.optString("display_name");
        storeIconUrl = jsonObject.optString("store_icon_url");
        thumbLeftUrl = jsonObject.optString("thumb_left_url");
        thumbRightUrl = jsonObject.optString("thumb_right_url");
        // A non-numeric or missing "size" becomes 0.
        mSize = jsonObject.optInt("size");
    }
}
