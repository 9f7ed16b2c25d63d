package com.baidu.input.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ads served for each zone, their files and show counts, and opens their links.
 */
public class AdInfoManager {
    private static final String AD_DIR = "ad/";
    private static final String DOWNLOAD_DIR = AD_DIR + "download/";
    private static final String INFO_FILE = "ad_info.json";
    private static final String KEY_AD_LIST = "ads";
    /** Marks an entry of a store list: 0 plain item, 1 item tied to an ad, 2 the ad itself. */
    private static final String KEY_AD_FLAG = "is_ad";
    private static final String KEY_SHOW_COUNT = "ad_show_count_";

    private static AdInfoManager instance;

    private final SparseArray<List<AdInfo>> zones = new SparseArray<>();

    private AdInfoManager() {
        byte[] data = FileSys.readFile(getInfoPath(), false);
        if (data != null) {
            store(new String(data));
        }
    }

    public static synchronized AdInfoManager getInstance() {
        if (instance == null) {
            instance = new AdInfoManager();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * Drops every ad with its files and counts.
     */
    public static synchronized void clearAll() {
        FileSys.deleteDir(FileSys.prepareDir(false, AD_DIR));
        instance = null;
    }

    /**
     * Takes the ad list of a server reply, keeps it for later starts and fetches its images.
     */
    public void parseAdInfo(String resp) {
        if (store(resp)) {
            FileSys.writeFile(getInfoPath(), resp.getBytes());
        }
    }

    private synchronized boolean store(String resp) {
        JSONArray ads;
        try {
            ads = new JSONObject(resp).optJSONArray(KEY_AD_LIST);
        } catch (JSONException e) {
            return false;
        }
        if (ads == null) {
            return false;
        }
        zones.clear();
        for (int i = 0; i < ads.length(); i++) {
            AdInfo info = parseAdInfo(ads.optJSONObject(i));
            if (info == null) {
                continue;
            }
            List<AdInfo> list = zones.get(info.getZoneId());
            if (list == null) {
                list = new ArrayList<>();
                zones.put(info.getZoneId(), list);
            }
            list.add(info);
            info.preloadResources();
        }
        return true;
    }

    public AdInfo parseAdInfo(JSONObject json) {
        if (json == null || !json.has("ad_id")) {
            return null;
        }
        return new AdInfo(json);
    }

    public AdInfo parseAdData(JSONObject json) {
        return parseAdInfo(json);
    }

    public int getItemType(JSONObject item) {
        return item == null ? 0 : item.optInt(KEY_AD_FLAG);
    }

    public int getAdType(JSONObject item) {
        return getItemType(item);
    }

    public int getAdFlag(JSONObject item) {
        return getItemType(item);
    }

    public int getTemplateType(JSONObject item) {
        return getItemType(item);
    }

    public boolean isAdInfo(JSONObject item) {
        return getItemType(item) == 2;
    }

    public boolean hasCateAd(JSONObject item) {
        return getItemType(item) == 1;
    }

    public synchronized boolean isZoneEnabled(int zoneId) {
        return zones.get(zoneId) != null;
    }

    /**
     * The showable ad of the zone with the highest priority, or null.
     */
    public synchronized AdInfo getAdInfo(byte zone) {
        List<AdInfo> list = zones.get(zone);
        AdInfo best = null;
        if (list != null) {
            for (AdInfo info : list) {
                if (info.canShow() && (best == null || info.getPriority() > best.getPriority())) {
                    best = info;
                }
            }
        }
        return best;
    }

    public AdInfo getAdInfoByType(byte zone) {
        return getAdInfo(zone);
    }

    public AdInfo[] getAdInfos(byte[] zoneIds) {
        AdInfo[] infos = new AdInfo[zoneIds.length];
        for (int i = 0; i < zoneIds.length; i++) {
            infos[i] = getAdInfo(zoneIds[i]);
        }
        return infos;
    }

    /**
     * The ad to show now in the zone; the show is counted.
     */
    public AdInfo loadAd(byte zone) {
        AdInfo info = getAdInfo(zone);
        if (info != null) {
            PreferenceManager.mmkvPreference.putInt(KEY_SHOW_COUNT + info.getAdId(),
                    getShowCount(info.getAdId()) + 1).apply();
        }
        return info;
    }

    public int getShowCount(int adId) {
        return PreferenceManager.mmkvPreference.getInt(KEY_SHOW_COUNT + adId, 0);
    }

    /**
     * An installed app needs its downloaded package no more.
     */
    public void onPackageAdded(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            FileSys.delete(getApkPath(packageName));
        }
    }

    public String getAdDir(int adId) {
        return FileSys.prepareDir(true, AD_DIR + adId + File.separator);
    }

    public String getAdFilePath(int adId, String key, String url) {
        return getAdDir(adId) + key + '_' + new String(SysInfo.md5(url));
    }

    public String getImagePath(int adId, String key, String url) {
        return getAdFilePath(adId, key, url);
    }

    public String getLocalPath(int adId, String key, String url) {
        return getAdFilePath(adId, key, url);
    }

    public String getDownloadPath(String fileName) {
        return FileSys.prepareDir(true, DOWNLOAD_DIR) + fileName;
    }

    public String getApkPath(String packageName) {
        return getDownloadPath(packageName + ".apk");
    }

    private static String getInfoPath() {
        return FileSys.prepareDir(true, AD_DIR) + INFO_FILE;
    }

    public static boolean launchApp(String packageName) {
        Context context = Global.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens the url with the given package, or with any app that takes it when that package
     * has no such page.
     */
    public static boolean openUrl(String url, String packageName) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Context context = Global.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean openInBrowser(String clickJson) {
        return openUrl(getClickLink(clickJson), null);
    }

    public static boolean openInClient(String clickJson, String client) {
        return openUrl(getClickLink(clickJson), client);
    }

    public static boolean openInWebView(String clickJson, int adId) {
        return openUrl(getClickLink(clickJson), Global.getAppContext().getPackageName());
    }

    private static String getClickLink(String clickJson) {
        try {
            return AdInfoParser.getInstance().parseString(new JSONObject(clickJson), "click_link");
        } catch (JSONException e) {
            return null;
        }
    }
}
