/*
 * Base class for what happens when an ad region is clicked, shared by the download and detail-page
 * variants. A constructor parses common fields (link, id, zone, click type) and then calls the
 * subclass parseExtras hook; toJsonString writes them back with writeExtras. performClick checks
 * connectivity and delegates to onClickAction. The download helpers keep a single task wrapper per
 * instance, save into a cache path built only from a plain file name, and on completion either
 * launch the package installer or show a failure toast.
 */
package com.baidu.input.ad.info.click;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.LabelRecorder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdClickInfo implements AbsReqTask.TaskListener {
    protected int adId = -1;
    protected int zoneId = -2;
    protected boolean installOnFinish = true;
    protected boolean preDownload = false;
    private String clickLink;
    protected int clickType;
    protected DownloadTaskWrapper downloadWrapper;

    private AdInfo adInfo;

    /**
     * Id and zone are copied from the owning ad first, so ad_id or ad_zone keys in this JSON
     * override them. With a null argument nothing is set and getAdInfo stays null, which makes the
     * download helpers refuse to work.
     */
    protected AdClickInfo(AdInfo adInfo, JSONObject info) {
        if (null == info || null == adInfo) {
            return;
        }

        this.adInfo = adInfo;
        adId = this.adInfo.getAdId();
        zoneId = this.adInfo.getZoneId();
        parseFields(info);
    }

    /**
     * Without an owning ad, adId stays -1 and zoneId becomes -3 unless the JSON has ad_zone.
     */
    protected AdClickInfo(JSONObject info) {
        if (null == info) {
            return;
        }

        parseFields(info);
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public int getAdId() {
        return adId;
    }

    public String getClickLink() {
        return TextUtils.isEmpty(clickLink) ? null : clickLink;
    }

    public int getClickType() {
        return clickType;
    }

    public boolean hasClickLink() {
        return !TextUtils.isEmpty(clickLink);
    }

    public boolean isInstalled() {
        return false;
    }

    public boolean isClickAllowed() {
        return true;
    }

    public boolean isReadyToClick() {
        return true;
    }
    // end getters

    public final void setInstallOnFinish(boolean install) {
        installOnFinish = install;
    }

    /**
     * parseExtras runs from the constructor before subclass constructors finish, so subclass
     * fields it sets must not have field initializers that would overwrite them.
     */
    private final void parseFields(JSONObject info) {
        if (null == info) {
            return;
        }

        clickLink = AdInfoParser.getInstance()
                .parseString(info, "click_link");

        if (info.has("ad_id")) {
            adId = AdInfoParser.getInstance()
                    .parseInt(info, "ad_id");
        }

        if (info.has("ad_zone")) {
            zoneId = AdInfoParser.getInstance()
                    .parseInt(info, "ad_zone");
        } else {
            // -2 means no zone came from an owning ad either, so the -3 marker records that the
            // zone is known to be absent.
            zoneId = (zoneId == -2)
                    ? -3
                    : zoneId;
        }

        clickType = AdInfoParser.getInstance()
                .parseInt(info, "click_type");

        parseExtras(info);
    }

    public String toJsonString() {
        final JSONObject json = new JSONObject();
        if (hasClickLink() && null != AdInfoParser.getInstance()) {
            try {
                if (!TextUtils.isEmpty(clickLink)) {
                    json.put("click_link", clickLink);
                }

                json.put("click_link", clickLink);
                json.put("ad_id", adId);
                json.put("ad_zone", zoneId);
                json.put("click_type", clickType);

                writeExtras(json);
            } catch (JSONException e) {
            }
        }

        return json.toString();
    }

    /**
     * The network state is refreshed before it is read. Without a network a toast is shown and
     * true is returned, so the click counts as handled; with no click link it returns false.
     */
    public boolean performClick() {
        NetworkStateUtils
                .updateNetworkStateQuick(Global.getAppContext());
        NetworkStateUtils
                .refreshNetworkState(Global.getAppContext());
        if (Global.networkType <= 0) {
            final String resString = Global.getAppContext().getResources()
                    .getString(R.string.network_nonetwork);
            if (!TextUtils.isEmpty(resString)) {
                ToastUtil.showText(Global.getAppContext(), resString, Toast.LENGTH_SHORT);
            }
            return true;
        } else if (hasClickLink()) {
            return onClickAction();
        } else {
            return false;
        }
    }

    /**
     * Returns null for empty or unsafe names or when there is no owning ad, so callers must handle
     * a missing path.
     */
    protected String getCachePath(String fileName) {
        if (!TextUtils.isEmpty(fileName)
                && isPlainFileName(fileName)
                && null != getAdInfo()) {
            return AdInfoManager.getInstance().getDownloadPath(fileName);
        }

        return null;
    }

    /**
     * Accepts only a bare file name, e.g. "app.apk" passes while "dir/app.apk", "..\\x" or ".."
     * are rejected.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName.indexOf('/') < 0
                && fileName.indexOf('\\') < 0
                && fileName.indexOf('\0') < 0
                && !".".equals(fileName)
                && !"..".equals(fileName)
                && new File(fileName).getName().equals(fileName);
    }

    protected final boolean isFileDownloaded() {
        boolean result = false;
        final String filePath = getLocalPath();
        if (!TextUtils.isEmpty(filePath)) {
            result = new File(filePath).exists();
        }

        return result;
    }

    protected final boolean startDownload(String fileName, String title) {
        return downloadFile(fileName, title, getClickLink());
    }

    /**
     * The wrapper is created on the first call and reused afterwards, so its URL and cache path
     * stay those of the first call; only the description visibility follows later titles. A label
     * is recorded only when start reports success.
     */
    protected final boolean downloadFile(String fileName, String title, String url) {
        boolean downloaded = false;
        if (TextUtils.isEmpty(fileName)
                || null == getAdInfo()) {
            return downloaded;
        }

        if (!TextUtils.isEmpty(url)) {
            final String cachePath = getCachePath(fileName);
            if (null == cachePath) {
                return downloaded;
            }

            if (downloadWrapper == null) {
                final DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(url, cachePath);
                param.title = title;
                param.verifyChecksum = true;
                param.downloadToTemp = true;
                downloadWrapper = new DownloadTaskWrapper(Global.getAppContext(),
                        param, (byte) 5, this);
                downloadWrapper.enableSystemIcon();
            }

            if (!TextUtils.isEmpty(title)) {
                downloadWrapper.setDescriptionVisible(true);
            } else {
                downloadWrapper.setDescriptionVisible(false);
            }

            downloaded = downloadWrapper.start();

            if (downloaded) {
                LabelRecorder.getInstance().record(3, adInfo.getAdZone(), adInfo.getPosId(), adInfo.getAdId(), null);
            }

        }

        return downloaded;
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int newState) {
        // State 3 ends the task: success installs only if the file exists and installOnFinish is
        // still set, failure shows message 4, and in both cases the wrapper is cancelled.
        if ((newState) == 3) {
            if (task.isSucceeded()) {
                if (isFileDownloaded()
                        && installOnFinish) {
                    installApk();
                }
            } else {
                showToastFor(4);
            }

            if (downloadWrapper != null) {
                downloadWrapper.cancelDownload();
            }
        }
    }

    /**
     * Opens the system installer for the local file through a file Uri with the package-archive
     * MIME type; returns false when there is no path or no file.
     */
    protected boolean installApk() {
        final String localPath = getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            final File apk = new File(localPath);
            if (apk.exists()) {
                LabelRecorder.getInstance().record(256, adInfo.getAdZone(), adInfo.getPosId(), adInfo.getAdId(), getPackageName2());
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk),
                        "application/vnd.android.package-archive");
                Global.getAppContext().startActivity(intent);
                return true;
            }
        }

        return false;
    }

    protected final boolean showToastFor(final int msg) {
        return showToast(getToastMessage(msg));
    }

    /**
     * Always returns true so callers can return the result as "handled" even when no text was
     * shown.
     */
    final private boolean showToast(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showText(Global.getAppContext(), msg, Toast.LENGTH_SHORT);
        }

        return true;
    }

    /**
     * The default gives no text, so showToastFor shows nothing unless a subclass maps the code.
     */
    protected String getToastMessage(int msg) {
        return null;
    }

    // 点击该区域的实现方法, 子类实现
    protected abstract boolean onClickAction();

    // 子类实现, 返回点击该区域需要的资源在本地的路径
    public abstract String getLocalPath();

    public abstract String getPackageName2();

    public abstract void clearCache();

    /** The below are template methods for sub classes */
    /**
     * 写入该区域相关JSON实现部分
     * @param json
     * @throws JSONException
     */
    protected abstract void writeExtras(JSONObject json) throws JSONException;

    /**
     * 解析该区域相关的JSON实现部分
     * @param json
     */
    protected abstract void parseExtras(JSONObject json);
}
