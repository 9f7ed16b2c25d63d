package com.baidu.input.ad.info.click;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.pub.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handler that downloads, installs or opens an app identified by its package name. It adds a
 * title, a pre-download flag and an optional browser address to the detail-page fields and forces
 * click type 1. On click it chooses by state: a running download shows a notice, an installed app
 * is launched or its web address opened, a cached file is installed, and otherwise a download of
 * the click link starts after a toast. getToastMessage supplies the texts for the codes passed to
 * showToastFor.
 */
public class AdClickInfo4Download extends AdClickInfo4Details {
    protected String title;
    protected boolean openInBrowser;
    protected String webAddress;

    protected AdClickInfo4Download(AdInfo orgInfo, JSONObject info) {
        super(orgInfo, info);
        initType();
    }

    protected AdClickInfo4Download(JSONObject info) {
        super(info);
        initType();
    }

    final private void initType() {
        // Runs after the parent constructor, so type 1 replaces the parent's 2.
        clickType = 1;
    }

    @Override
    public boolean hasClickLink() {
        return super.hasClickLink()
                || !TextUtils.isEmpty(title);
    }

    /**
     * With pre_down set the region is ready only once the file is cached; AdInfo.isClickable then
     * hides the ad until the download exists.
     */
    @Override
    public boolean isReadyToClick() {
        return preDownload
                ? isFileDownloaded()
                : super.isReadyToClick();
    }

    @Override
    protected void parseExtras(JSONObject json) {
        // Called from the base constructor; these fields have no initializers, so the values set
        // here survive subclass construction.
        super.parseExtras(json);
        title = AdInfoParser.getInstance().parseString(json, "click_title");
        preDownload = AdInfoParser.getInstance().parseInt(json, "pre_down")
                == 1;
        openInBrowser = AdInfoParser.getInstance().parseInt(json, "other_client_web")
                == 1;

        webAddress = AdInfoParser.getInstance().parseString(json, "other_client_web_address");
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        super.writeExtras(json);
        if (!TextUtils.isEmpty(title)) {
            json.put("click_title", title);
        }

        json.put("other_client_web", openInBrowser ? 1 : 0);
        if (!TextUtils.isEmpty(webAddress)) {
            json.put("other_client_web_address", webAddress);
        }
    }

    @Override
    protected boolean onClickAction() {
        boolean handled = true;
        if (!TextUtils.isEmpty(packageName)) {
            // Returns true with message 3 while the first download is still running, so a second
            // click does not start another.
            if (null != downloadWrapper && downloadWrapper.isRunning()) {
                return showToastFor(3);
            }

            if (Global.getPackageInfo(packageName, 0) != null) {
                // When other_client_web is 1 the web address is opened in a viewer instead of
                // launching the installed app; handled stays true.
                if (openInBrowser) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Global.getAppContext().startActivity(intent);
                } else {
                    handled = AdInfoManager.launchApp(packageName);
                }
            } else if (isFileDownloaded()) {
                handled = installApk();
            } else {
                showToastFor(1);
                // Message 1 is shown before the download attempt, and the result of starting the
                // download becomes the return value.
                handled = startDownload(packageName, title);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Codes 3 and 1 append the ad title to a resource string; code 4 has no title; other codes
     * give null and no toast.
     */
    @Override
    protected String getToastMessage(int msg) {
        String result = null;
        switch (msg) {
            case 3:
                result = Global.getAppContext().getResources()
                        .getString(R.string.now_downloading_text)
                        + title;
                break;
            case 1:
                result = Global.getAppContext().getResources()
                        .getString(R.string.start_downloading_text)
                        + title;
                break;
            case 4:
                result = Global.getAppContext().getResources()
                        .getString(R.string.ad_download_fail);
                break;
            default:
                break;
        }

        return result;
    }
}
