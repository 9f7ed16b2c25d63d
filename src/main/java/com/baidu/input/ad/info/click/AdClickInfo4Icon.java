/*
 * Turns an ad slot's click settings into an action that either launches an installed app named by
 * click_package or falls back to the inherited web click, and in that fallback also fetches an
 * icon image to put a home-screen shortcut on the launcher. The instance registers itself as the
 * download task's listener. When the task reports state 3, it decodes the saved icon file and
 * creates the shortcut. The shortcut's intent carries this object's own JSON, and a toast for
 * state 2 follows. The icon file path comes from adId and the icon URL, so the cache check, the
 * download target and the bitmap loader all use the same file.
 */
package com.baidu.input.ad.info.click;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.LabelRecorder;
import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IconGenerate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告点击信息：下载图标并创建桌面快捷方式，继承AdClickInfo4Web
 */

public class AdClickInfo4Icon extends AdClickInfo4Web
        implements AbsReqTask.TaskListener {
    /**
     * Package to launch instead of the web click when it is installed; serialized as
     * click_package.
     */
    protected String shortcutPackage;
    /**
     * Icon image URL. When empty, no path is computed, nothing is downloaded and hasClickLink
     * returns false.
     */
    protected String iconImage;

    /**
     * 解析JSON字符串，获取AdInfo内部数据类型
     *
     * @param in 广告位的JsonObject
     */
    protected AdClickInfo4Icon(AdInfo adInfo, JSONObject in) {
        super(adInfo, in);
        // Code 4 is what the factory maps to this class, both from the "shortcut" string and from
        // a numeric click_type in an Intent.
        clickType = 4;
    }

    /**
     * 解析JSON字符串数据，获取AdInfo内部数据类型
     *
     * @param in 广告位的JsonObject
     */
    protected AdClickInfo4Icon(JSONObject in) {
        super(in);
        clickType = 4;
    }

    /**
     * 解析JSON字符串数据，获取AdInfo内部数据类型
     *
     * @param in 广告位的JsonObject
     */
    @Override
    protected void parseExtras(JSONObject in) {
        // Parent fields are parsed first; click_title is then read again here with the same key.
        super.parseExtras(in);
        AdInfoParser parser = AdInfoParser.getInstance();
        // Without a parser, only the parent's fields are set and the icon fields stay null.
        if (parser == null) {
            return;
        }
        shortcutPackage = parser.parseString(in, "click_package");
        iconImage = parser.parseImageUrl(in, "click_icon_image");
        title = parser.parseString(in, "click_title");
    }

    @Override
    protected void writeExtras(JSONObject out) throws JSONException {
        // The parent already writes click_title, so the put below writes the same key again.
        super.writeExtras(out);

        AdInfoParser parser = AdInfoParser.getInstance();
        if (parser == null) {
            return;
        }

        if (!TextUtils.isEmpty(shortcutPackage)) {
            out.put("click_package", shortcutPackage);
        }

        // Unlike the plain string keys, the icon URL is written as a nested object keyed by the
        // parser's image URL key.
        if (!TextUtils.isEmpty(iconImage)) {
            JSONObject iconObject = new JSONObject();
            iconObject.put(parser.getImageUrlKey(), iconImage);
            out.put("click_icon_image", iconObject);
        }

        if (!TextUtils.isEmpty(title)) {
            out.put("click_title", title);
        }
    }

    @Override
    public boolean hasClickLink() {
        // Needs an icon URL plus either the parent's link or a shortcut package. For example, an
        // icon with an empty package and a parent result of false gives false.
        return !TextUtils.isEmpty(iconImage) && (super.hasClickLink() || !TextUtils.isEmpty(shortcutPackage));
    }

    @Override
    protected boolean onClickAction() {
        boolean ret = false;

        // This branch replaces the parent's onClickAction entirely, so an installed package is
        // launched without event 10 being recorded.
        if (!TextUtils.isEmpty(shortcutPackage)
                && Global.getPackageInfo(shortcutPackage, 0) != null) {
            ret = AdInfoManager.launchApp(shortcutPackage);
        } else {
            // The download is asynchronous and openClick runs at once. When the icon file already
            // exists, nothing is downloaded, so no shortcut is created on that click.
            if (!isIconCached() && getAdInfo() != null) {
                downloadIcon();
            }
            ret = openClick();
        }
        return ret;
    }

    private final void downloadIcon() {
        if (!TextUtils.isEmpty(iconImage)) {
            String path = getIconPath();
            DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(iconImage, path);
            param.downloadToTemp = true;

            DownloadTaskWrapper downloadTask =
                    new DownloadTaskWrapper(Global.getContext(), param, (byte) 5, this);
            downloadTask.setDescriptionVisible(false);
            downloadTask.setVersionRange(-1, -1);
            downloadTask.start();
        }
    }

    /**
     * Returns false when the bitmap cannot be loaded, when title is empty, or on any exception,
     * including the FileNotFoundException from loadIconBitmap. Event 7 is recorded only once both
     * bitmap and title are present.
     */
    private final boolean createIconShortcut() {
        try {
            Bitmap bitmap = loadIconBitmap();
            if (bitmap == null || TextUtils.isEmpty(title)) {
                return false;
            }

            AdInfo adInfo = getAdInfo();
            if (adInfo != null) {
                LabelRecorder.getInstance().record(7, adInfo.getAdZone(),
                        adInfo.getPosId(), adInfo.getAdId(), null);
            }

            IconGenerate.createShortcut(bitmap, title,
                    buildShortcutIntent());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private final Intent buildShortcutIntent() {
        Global.getContext();
        // The "click" extra holds this object's JSON, which AdClickInfoFactory.fromIntent reads
        // back to rebuild a click info when the shortcut fires.
        Intent shortcutIntent = new Intent("com.baidu.input.activity");
        shortcutIntent.putExtra("key", (byte) 17);
        shortcutIntent.putExtra("click", toJsonString());
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return shortcutIntent;
    }

    /**
     * With no icon URL the path is null, so this returns false.
     */
    private final boolean isIconCached() {
        String path = getIconPath();
        return path != null ? new File(path).exists() : false;
    }

    private final String getIconPath() {
        String path = null;
        if (!TextUtils.isEmpty(iconImage)) {
            // The path is keyed by adId, the field name and the URL, so a new URL gives a
            // different file.
            path = AdInfoManager.getInstance().getImagePath(
                    adId, "click_icon_image", iconImage);
        }
        return path;
    }

    /**
     * Returns null for an empty path and throws if the file is missing. BitmapFactory.decodeStream
     * returns null for undecodable data, and the stream is closed in every case.
     */
    private final Bitmap loadIconBitmap() throws FileNotFoundException {
        String path = getIconPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        // 3: 图标下载完成
        if (state == 3) {
            if (createIconShortcut()) {
                showToastFor(2);
            }
        }
    }

    @Override
    protected String getToastMessage(int state) {
        // State 2 formats ad_create_shortcut with title; every other state goes to the parent,
        // which only yields text for state 1.
        return state == 2
                ? Global.getContext().getString(R.string.ad_create_shortcut, title)
                : super.getToastMessage(state);
    }
}
