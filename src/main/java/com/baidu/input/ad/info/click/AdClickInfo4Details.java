/*
 * Click handler that opens an in-app detail page for an app identified by click_package. It reads
 * the package name during parsing, treats the region as clickable when only the package is set,
 * and on click builds an intent for ImeUserExperienceActivity from the owning ad's detail
 * resources plus download and install state. A static flag stops further launches once a page has
 * been opened, and the cached download file is named after the package.
 */
package com.baidu.input.ad.info.click;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.ad.info.rsc.AdRscInfo;
import com.baidu.input.ad.info.rsc.AdRscInfo4Details;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClickInfo4Details extends AdClickInfo {
    protected String packageName;
    /**
     * Shared by all instances; once set by launchDetailPage nothing in this class clears it, so
     * later clicks on any detail region return false.
     */
    public static boolean launched = false;

    protected AdClickInfo4Details(AdInfo orgInfo, JSONObject info) {
        super(orgInfo, info);
        // Set after the superclass constructor, so it replaces whatever click_type the JSON gave.
        clickType = 2;
    }

    protected AdClickInfo4Details(JSONObject info) {
        super(info);
        clickType = 2;
    }

    @Override
    public boolean hasClickLink() {
        // A package name alone is enough for performClick to reach onClickAction.
        return super.hasClickLink()
                || !TextUtils.isEmpty(packageName);
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        if (!TextUtils.isEmpty(packageName)) {
            json.put("click_package", packageName);
        }
    }

    @Override
    protected void parseExtras(JSONObject json) {
        packageName = AdInfoParser.getInstance().parseString(json, "click_package");
    }

    /**
     * With a package name the answer comes from the package lookup; otherwise the base class
     * answer (false) is used.
     */
    @Override
    public boolean isInstalled() {
        boolean installed = false;
        if (!TextUtils.isEmpty(packageName)) {
            installed = Global.getPackageInfo(packageName, 0) != null
                    ? true : false;
        } else {
            installed = super.isInstalled();
        }

        return installed;
    }

    @Override
    protected boolean onClickAction() {
        if (!launched) {
            if (TextUtils.isEmpty(packageName)
                    || null == getAdInfo()) {
                return false;
            }

            AdRscInfo adRscInfo = getAdInfo().getRscInfo();
            // The page is only opened when the owning ad carries detail-type resources; any other
            // resource type returns false.
            if (null != adRscInfo && adRscInfo instanceof AdRscInfo4Details) {
                return launchDetailPage((AdRscInfo4Details) getAdInfo().getRscInfo());
            }
        }

        return false;
    }

    final private boolean launchDetailPage(AdRscInfo4Details info) {
        if (null != info) {
            final int ATTMIUS_ID = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

            boolean isApInstalled = false;
            Intent intent = new Intent();
            intent.setClass(Global.getAppContext(), ImeUserExperienceActivity.class);
            intent.putExtra("key", (byte) 18);
            intent.putExtra("id", adId);
            intent.putExtra("zoneId", getAdInfo().getAdZone());
            intent.putExtra("posId", getAdInfo().getPosId());
            intent.putExtra("package", packageName);
            intent.putExtra("displayname", info.getTitle());
            intent.putExtra("icon", info.getThumb());
            intent.putExtra("thumb1", info.getFirstImage());
            intent.putExtra("thumb2", info.getSecondImage());
            intent.putExtra("description", info.getContent());
            intent.putExtra("version", info.getVersion());
            intent.putExtra("durl", getClickLink());
            intent.putExtra("size", info.getSize());
            intent.putExtra("apkpath", getLocalPath());
            intent.putExtra("downloaded", isFileDownloaded());
            // The page receives both whether the cached file exists and whether the package is
            // already installed, computed at launch time.
            isApInstalled = Global.getPackageInfo(packageName, 0) != null;
            intent.putExtra("installed", isApInstalled);
            intent.setFlags(ATTMIUS_ID);
            Global.getAppContext().startActivity(intent);
            launched = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The package name doubles as the cache file name, so an unsafe name yields null.
     */
    @Override
    public String getLocalPath() {
        return getCachePath(packageName);
    }

    @Override
    public void clearCache() {
        final String packFilePath = getLocalPath();
        if (null != packFilePath) {
            FileSys.delete(packFilePath);
        }
    }

    @Override
    public String getPackageName2() {
        return packageName;
    }
}
