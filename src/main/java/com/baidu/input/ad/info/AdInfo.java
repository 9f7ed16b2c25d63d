/*
 * Holds one advertisement parsed from a JSON object: identity, zone, time window, image URL, a
 * click-action set built by AdClickInfoFactory and an optional resource set built by
 * AdRscInfoFactory. The constructor parses basic fields first, then click infos, then resource
 * info, because each later step reads what the earlier one stored. canShow combines zone state,
 * cached-image, time, install, show-count and clickability checks into a display decision.
 * performClickAt records a label and routes the click to one of up to three click infos, and
 * preloadResources hands missing images to AdInfoDownloader.
 */
package com.baidu.input.ad.info;

import android.text.TextUtils;

import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.click.AdClickInfo;
import com.baidu.input.ad.info.click.AdClickInfoFactory;
import com.baidu.input.ad.info.rsc.AdRscInfo;
import com.baidu.input.ad.info.rsc.AdRscInfoFactory;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.LabelRecorder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 广告类
 */
public class AdInfo {
    private int adId;
    private int posId;
    private int zoneId;
    private int providerId;
    private int mPriority;

    private long startTime;
    private long expireTime;
    private String imageUrl;
    private String mTitle;
    private int rscNetwork;

    private int adType;
    private int maxCount;
    private int adMode;
    private long pushDelay;
    private AdClickInfo primaryClickInfo;
    private AdClickInfo secondaryClickInfo;
    private AdClickInfo tertiaryClickInfo;
    private AdRscInfo rscInfo;

    /**
     * Sentinel values used when a field is absent; zoneId uses -2 rather than -1, the same default
     * AdClickInfo starts from.
     */
    private void initDefaults() {
        adId = -1;
        zoneId = -2;
        posId = -1;
        providerId = -1;
        mPriority = -1;

        startTime = -1;
        expireTime = -1;
        imageUrl = null;
        rscNetwork = -1;
        primaryClickInfo = null;
        rscInfo = null;
        adType = -1;
        maxCount = -1;
        adMode = -1;
    }

    /**
     * Every check is joined with the non-short-circuit '&', so all of them run even once one has
     * failed. Zone 18 adds the push-delay and primary click-allowed checks. When the zone is not
     * enabled the method returns true without consulting any of them.
     */
    public final boolean canShow() {
        if (AdInfoManager.getInstance().isZoneEnabled(zoneId)) {
            boolean canDisplay = areImagesReady()
                    & isInTimeWindow();

            canDisplay = canDisplay
                    & !isInstalled()
                    & isUnderMaxCount()
                    & isClickable();

            if (zoneId == 18) {
                canDisplay = canDisplay&isPushDelayPassed()&isClickEnabled();
            }

            return canDisplay;
        }

        return true;
    }

    private AdInfo() {
        initDefaults();
    }

    /**
     * With a null object initDefaults is skipped, so fields keep Java defaults (zoneId 0, not -2).
     * The order matters: initClickInfos needs zoneId from parseBasics, and initRscInfo needs the
     * click type of primaryClickInfo.
     */
    public AdInfo(JSONObject info) {
        if (null != info) {
            initDefaults();
            parseBasics(info);
            initClickInfos(info);
            initRscInfo(info);
        }
    }

    public boolean isClickEnabled() {
        return primaryClickInfo == null ? true
                : primaryClickInfo.isClickAllowed();
    }

    /**
     * A missing or non-positive limit means the ad may never be shown; e.g. maxCount 3 with 2
     * recorded shows passes, with 3 it fails.
     */
    private final boolean isUnderMaxCount() {
        if (maxCount > 0) {
            return AdInfoManager.getInstance().getShowCount(adId) < maxCount;
        }

        return false;
    }

    // start of initializers
    private final void parseBasics(final JSONObject info) {
        if (null == info) {
            return;
        }

        AdInfoParser parser = AdInfoParser.getInstance();
        if (null == parser) {
            return;
        }

        adId = parser.parseInt(info, "ad_id");
        zoneId = parser.parseInt(info, "ad_zone");
        posId = parser.parseInt(info, "ad_pos");
        providerId = parser.parseInt(info, "ad_provider");
        adType = parser.parseInt(info, "ad_type");
        mPriority = parser.parseInt(info, "priority");

        // Times arrive in seconds and are stored in milliseconds, e.g. sttime 1700 becomes
        // 1,700,000.
        startTime = parser.parseLong(info, "sttime") * 1000L;
        expireTime = parser.parseLong(info, "exptime") * 1000L;
        imageUrl = parser.parseUrl(info, "image");
        mTitle = parser.parseString(info, "title");
        rscNetwork = parser.parseInt(info, "rsc_network");
        maxCount = parser.parseInt(info, "max_cnt");
        pushDelay = parser.parseLong(info, "push_delay") * 1000L;
        adMode = parser.parseOptInt(info, "ad_mode");
    }

    private final void initClickInfos(JSONObject info) {
        AdInfoParser parser = AdInfoParser.getInstance();
        if (null == info || null == parser) {
            return;
        }

        // Index 0 is always created; zone 18 also gets indexes 1 and 2, matching the three slots
        // performClickAt accepts.
        final int type = 0;
        primaryClickInfo = AdClickInfoFactory.create(this, type, info);

        if (zoneId == 18) {
            secondaryClickInfo = AdClickInfoFactory.create(this,
                    1, info);
            tertiaryClickInfo = AdClickInfoFactory.create(this,
                    2, info);
        }
    }

    private final void initRscInfo(JSONObject info) {
        AdInfoParser parser = AdInfoParser.getInstance();
        if (null == info || null == parser) {
            return;
        }

        // Zone 18 reads resources from the top-level rsc_noti object; other zones only have
        // resources when the primary click type is 2, found under click_ad.details.rsc_details.
        if (zoneId == 18) {
            JSONObject json4Details = info.optJSONObject("rsc_noti");
            rscInfo = AdRscInfoFactory.create(this,
                    2, json4Details);
        } else {
            if (null != primaryClickInfo
                    && 2
                    == primaryClickInfo.getClickType()) {
                JSONObject clickAdJson = info.optJSONObject("click_ad");
                if (null != clickAdJson) {
                    JSONObject content4Details = clickAdJson.optJSONObject("details");
                    if (null != content4Details) {
                        JSONObject json4Details = content4Details.optJSONObject("rsc_details");
                        rscInfo = AdRscInfoFactory.create(this,
                                1, json4Details);
                    }
                }
            }
        }

    }
    // end of initializers

    // start of getter methods
    public int getAdId() {
        return adId;
    }

    public int getPosId() {
        return posId;
    }

    public int getZoneId() {
        return zoneId;
    }

    /**
     * Returns null when there is neither an image URL nor resource thumbnails. The order (main
     * image, then thumbnails) must match getImagePaths, because AdInfoDownloader pairs the two
     * lists by index.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> result = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            if (null == result) {
                result = new ArrayList<String>();
            }

            result.add(imageUrl);
        }

        // 拼接分类详情的图片路径
        if (null != rscInfo) {
            final ArrayList<String> detailsImageUrls = rscInfo.getThumbUrls();
            if (null != detailsImageUrls) {
                if (null == result) {
                    result = new ArrayList<String>();
                }

                result.addAll(detailsImageUrls);
            }
        }

        return result;
    }

    /**
     * Parallel to getImageUrls: the main image path comes from AdInfoManager keyed by adId, and
     * thumbnail paths come from the resource info.
     */
    public ArrayList<String> getImagePaths() {
        ArrayList<String> result = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            if (null == result) {
                result = new ArrayList<String>();
            }

            final String path = AdInfoManager.getInstance()
                    .getAdFilePath(adId, "image", imageUrl);
            result.add(path);
        }

        // 拼接分类详情的图片路径
        if (null != rscInfo) {
            final ArrayList<String> detailsImagePaths = rscInfo.getThumbPaths();
            if (null != detailsImagePaths) {
                if (null == result) {
                    result = new ArrayList<String>();
                }

                result.addAll(detailsImagePaths);
            }
        }

        return result;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return AdInfoManager.getInstance().getAdFilePath(adId, "image", imageUrl);
    }

    public String getTitle() {
        return mTitle;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdSource() {
        return providerId;
    }

    public int getAdZone() {
        return zoneId;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Maps the parsed value to another code: 0 gives 1, 1 gives 2, 2 gives 3, and anything else,
     * including the -1 default, gives 4.
     */
    public int getRscNetworkType() {
        switch (rscNetwork) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * The array length depends on the zone (three entries for zone 18, one otherwise), and entries
     * may be null if the factory returned none.
     */
    public AdClickInfo[] getClickInfos() {
        return zoneId == 18
                ? new AdClickInfo[]{primaryClickInfo, secondaryClickInfo, tertiaryClickInfo}
                : new AdClickInfo[]{primaryClickInfo};
    }

    public AdRscInfo getRscInfo() {
        return rscInfo;
    }
    // end of getter methods

    public boolean isInTimeWindow() {
        final long now = System.currentTimeMillis();
        return now >= startTime && now < expireTime;
    }

    /**
     * Uses a strict comparison, so at now == expireTime the ad is neither in its window nor
     * expired.
     */
    public boolean isExpired() {
        final long now = System.currentTimeMillis();
        return now > expireTime;
    }

    /**
     * Clears each click info's own cache before deleting the whole per-ad directory from
     * AdInfoManager.
     */
    public void clearCache() {
        if (null != primaryClickInfo) {
            primaryClickInfo.clearCache();
        }

        if (null != secondaryClickInfo) {
            secondaryClickInfo.clearCache();
        }

        if (null != tertiaryClickInfo) {
            tertiaryClickInfo.clearCache();
        }

        final String adInfoDir = AdInfoManager.getInstance().getAdDir(adId);
        if (!TextUtils.isEmpty(adInfoDir)) {
            FileSys.deleteDir(adInfoDir);
        }
    }

    /**
     * Vacuously true when there are no paths; null entries are skipped, and every remaining file
     * must exist and be readable.
     */
    public boolean areImagesReady() {
        boolean result = true;
        final ArrayList<String> imagePaths = getImagePaths();
        if (null != imagePaths) {
            for (String filePath : imagePaths) {
                if (null != filePath) {
                    final File imageFile = new File(filePath);
                    result &= imageFile.exists() && imageFile.canRead();
                }
            }
        }

        return result;
    }

    /**
     * Only type 1 ads can count as installed; one installed click target is enough.
     */
    public boolean isInstalled() {
        if (adType == 1) {
            boolean installed = false;
            installed |= primaryClickInfo == null ? false
                    : primaryClickInfo.isInstalled();

            installed |= secondaryClickInfo == null ? false
                    : secondaryClickInfo.isInstalled();

            installed |= tertiaryClickInfo == null ? false
                    : tertiaryClickInfo.isInstalled();

            return installed;
        } else {
            return false;
        }
    }

    /**
     * For type 1 ads every non-null click info must be ready; any other type is always clickable.
     */
    public boolean isClickable() {
        if (adType == 1) {
            boolean clickable = true;

            clickable &= primaryClickInfo == null ? true
                    : primaryClickInfo.isReadyToClick();

            clickable &= secondaryClickInfo == null ? true
                    : secondaryClickInfo.isReadyToClick();

            clickable &= tertiaryClickInfo == null ? true
                    : tertiaryClickInfo.isReadyToClick();

            return clickable;
        } else {
            return true;
        }

    }

    public boolean isPushDelayPassed() {
        long currentTime = System.currentTimeMillis();
        // Compares elapsed milliseconds since a stored option value against pushDelay, e.g. stored
        // 10,000, now 40,000, delay 20,000 gives 30,000 > 20,000, so it passes.
        return currentTime - Global.option.getLong((short) 0xae2) > pushDelay;
    }

    public final boolean performClick() {
        return performClickAt(0);
    }

    /**
     * Indexes outside 0..2 return false before any label is recorded. Ads in mode 3 also fire a
     * network request on every click, independent of which slot is clicked.
     */
    public final boolean performClickAt(int clickAt) {

        if (clickAt > 2
                || clickAt < 0) {
            return false;
        }

        boolean handled = false;

        if (adMode == 3) {
            APIWrapper.fetchByIndexAlt(getAdId()).execute(null);
        }

        switch (clickAt) {
            case 0:
                // In zone 18 slot 0 is recorded with position 1, like slots 1 and 2 use 2 and 3;
                // other zones record the ad's own posId.
                if (getAdZone() == 18) {
                    LabelRecorder.getInstance().record(2, getAdZone(), 1, getAdId(), null);
                } else {
                    LabelRecorder.getInstance().record(2, getAdZone(), getPosId(), getAdId(), null);
                }
                handled = primaryClickInfo == null ? false : primaryClickInfo.performClick();
                break;
            case 1:
                LabelRecorder.getInstance().record(2, getAdZone(), 2, getAdId(), null);
                handled = secondaryClickInfo == null ? false : secondaryClickInfo.performClick();
                break;
            case 2:
                LabelRecorder.getInstance().record(2, getAdZone(), 3, getAdId(), null);
                handled = tertiaryClickInfo == null ? false : tertiaryClickInfo.performClick();
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * 预下载广告的图片和资源
     */
    public final void preloadResources() {
        // Downloads start only when some image is missing or unreadable; the downloader itself
        // skips files that already exist.
        if (!areImagesReady()) {
            AdInfoDownloader downloader = new AdInfoDownloader(this);
            downloader.startDownloads(Global.getAppContext());
        }
    }
}
