/*
 * Handles clicks on web-type ads that may carry an APK download. A click records event 10 and then
 * calls openClick. openClick first tries a background download, then sends the serialized JSON to
 * one of three places: an in-app web view when this app's package name starts with client, an
 * installed client app, or otherwise the browser. The static pendingWebClick remembers the last
 * instance sent to the web view until it is cleared. onDownloadCallback acts only on requests
 * whose package and link match this instance; it launches the app, installs the APK or forces a
 * download.
 */
package com.baidu.input.ad.info.click;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.baidu.LabelRecorder;
import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页类广告点击信息，可附带APK下载
 */

public class AdClickInfo4Web extends AdClickInfo {

    /**
     * Used in the download toast and, in the icon subclass, as the shortcut label.
     */
    protected String title;
    /**
     * Package name or prefix that decides between the in-app web view and an external client.
     */
    private String client;
    private String downloadPackage;
    private String downloadLink;
    /**
     * A single slot shared by all instances, set only when opening the in-app web view; a later
     * click replaces an earlier one.
     */
    private static AdClickInfo4Web pendingWebClick;

    /**
     * 解析JSON字符串数据，获取AdInfo内部数据类型
     * @param in 广告位的JsonObject
     */
    protected AdClickInfo4Web(AdInfo adInfo, JSONObject in) {
        super(adInfo, in);
        // Code 3 matches the factory's "website" mapping.
        clickType = 3;
    }

    protected AdClickInfo4Web(JSONObject in) {
        super(in);
        clickType = 3;
    }

    @Override
    protected void writeExtras(JSONObject out) throws JSONException {
        // All four keys are written even when null; org.json's put with a null value removes the
        // key instead of storing it.
        out.put("click_client", client);
        out.put("click_title", title);
        out.put("click_web_download_package", downloadPackage);
        out.put("click_web_download_link", downloadLink);
    }

    @Override
    protected void parseExtras(JSONObject in) {
        client = AdInfoParser.getInstance().parseString(in, "click_client");
        title = AdInfoParser.getInstance().parseString(in, "click_title");
        downloadPackage = AdInfoParser.getInstance().parseString(in, "click_web_download_package");
        downloadLink = AdInfoParser.getInstance().parseString(in, "click_web_download_link");
        // Only pre_down equal to 1 enables pre-download; any other value disables it.
        preDownload = AdInfoParser.getInstance().parseInt(in, "pre_down") == 1;
    }

    @Override
    protected boolean onClickAction() {
        AdInfo adInfo = getAdInfo();
        if (adInfo != null) {
            LabelRecorder.getInstance().record(
                    10, adInfo.getZoneId(),
                    adInfo.getPosId(), adInfo.getAdId(), null);
        }

        // open webview or app.
        return openClick();
    }

    protected boolean openClick() {
        // The unforced download only starts on network type 4 when the cached APK is absent. It
        // runs before any routing, whichever target opens.
        startDownload(false);

        if (!TextUtils.isEmpty(client)) {
            Context context = Global.getContext();
            // Prefix match against the host package. pendingWebClick is set before the web view
            // opens, so the web view side can fetch this instance.
            if (context.getPackageName().startsWith(client)) {
                AdClickInfo4Web.pendingWebClick = this;
                return AdInfoManager.openInWebView(toJsonString(), adId);
            }

            if (Global.getPackageInfo(client, 0) != null) {
                return AdInfoManager.openInClient(toJsonString(), client);
            }
        }

        // Fallback when client is empty, does not match and is not installed.
        return AdInfoManager.openInBrowser(toJsonString());
    }

    public final void startDownload(boolean forcePost) {
        boolean isStarting = false;

        // Both package and link are required; otherwise nothing is downloaded or recorded.
        if (TextUtils.isEmpty(downloadPackage) || TextUtils.isEmpty(downloadLink)) {
            return;
        }

        // A forced download shows toast 1, installs when finished and passes title to the
        // download.
        if (forcePost) {
            showToastFor(1);
            setInstallOnFinish(true);
            isStarting = downloadFile(downloadPackage, title, downloadLink);
        } else {
            NetworkStateUtils.updateNetworkState(Global.getContext());

            // An unforced download refreshes the network state first. It downloads silently (null
            // title) without installing, and only on type 4 when the cache file is missing.
            if (Global.networkType == 4) {
                String path = getCachePath(downloadPackage);
                if (path == null || !new File(path).exists()) {
                    setInstallOnFinish(false);
                    isStarting = downloadFile(downloadPackage, null, downloadLink);
                }
            }
        }

        // Event 8 is recorded only when downloadFile reports that a download started.
        if (isStarting) {
            AdInfo adInfo = getAdInfo();
            if (adInfo != null) {
                LabelRecorder.getInstance().record(
                        8, adInfo.getAdZone(),
                        adInfo.getPosId(), adInfo.getAdId(), null);
            }
        }
    }

    @Override
    public void clearCache() {
        String path = getLocalPath();
        if (path != null) {
            FileSys.delete(path);
        }
    }

    @Override
    public String getLocalPath() {
        // Null when there is no download package, which makes clearCache do nothing.
        return !TextUtils.isEmpty(downloadPackage) ?
                AdInfoManager.getInstance().getApkPath(downloadPackage) : null;
    }

    public static AdClickInfo4Web getPendingWebClick() {
        return pendingWebClick;
    }

    public final static void clearPendingWebClick() {
        pendingWebClick = null;
    }

    public void onDownloadCallback(String in) {
        try {
            // Malformed JSON is swallowed by the catch below, leaving the call with no effect.
            JSONObject inObject = new JSONObject(in);
            if (inObject != null) {
                String pkg = AdInfoParser.getInstance().parseString(inObject, "click_web_download_package");
                String link = AdInfoParser.getInstance().parseString(inObject, "click_web_download_link");
                // Requests for a different package or link are ignored, so only the matching
                // instance reacts.
                if (!downloadPackage.equals(pkg) || !downloadLink.equals(link)) {
                    return;
                }
            } else {
                return;
            }

            String path = getLocalPath();
            if (path != null) {
                // Preference order: launch if installed, otherwise install an existing APK,
                // otherwise start a forced download with toast and install.
                if (Global.getPackageInfo(downloadPackage, 0) != null) {
                    AdInfoManager.launchApp(downloadPackage);
                } else {
                    if (new File(path).exists()) {
                        installApk();
                    } else {
                        startDownload(true);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public String getPackageName2() {
        return downloadPackage;
    }

    @Override
    public boolean isInstalled() {
        // With both download fields set, installed means the package is found; otherwise the
        // parent decides.
        return !TextUtils.isEmpty(downloadPackage) && !TextUtils.isEmpty(downloadLink) ?
                Global.getPackageInfo(downloadPackage, 0) != null : super.isInstalled();
    }

    @Override
    public boolean isReadyToClick() {
        // With pre_down set, the ad is ready only after its file has been downloaded.
        return preDownload ? isFileDownloaded() : super.isReadyToClick();
    }

    @Override
    protected String getToastMessage(int state) {
        String result = null;
        Resources resources = Global.getContext().getResources();
        // Only state 1 gives text, start_downloading_text followed by title; all other states
        // return null.
        switch (state) {
            case 1:
                result = resources.getString(R.string.start_downloading_text) + title;
                break;
        }
        return result;
    }
}
