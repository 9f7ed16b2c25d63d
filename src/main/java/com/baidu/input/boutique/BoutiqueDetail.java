package com.baidu.input.boutique;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.SysInfo;

import java.io.File;

/**
 * An app of the boutique store, its images and its install state.
 */
public class BoutiqueDetail {
    public enum InstallStatus {
        NO_INSTALL, INSTALL, INSTALLED
    }

    public String id;
    public String packageName;
    public String displayName;
    public String description;
    public String versionName;
    public String downloadUrl;
    public String thumb1Url;
    public String thumb2Url;
    public String storeIconUrl;
    public String filePath;
    public long size;
    public int source;
    public int adFlag;
    public int adId;
    public int adPos;
    public int adZone;
    public int statSource;
    public int statType;
    public int statChannel;
    public int statId;
    public int sourceCategory;
    public int sourceId;
    public int sourceExtra;
    public InstallStatus installStatus = InstallStatus.NO_INSTALL;

    public BoutiqueDetail(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getSize() {
        return size;
    }

    public String getFilePath() {
        return filePath;
    }

    public InstallStatus getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(InstallStatus installStatus) {
        this.installStatus = installStatus;
    }

    public String getThumb1Url() {
        return thumb1Url;
    }

    public void setThumb1Url(String thumb1Url) {
        this.thumb1Url = thumb1Url;
    }

    public String getThumb2Url() {
        return thumb2Url;
    }

    public void setThumb2Url(String thumb2Url) {
        this.thumb2Url = thumb2Url;
    }

    public String getStoreIconUrl() {
        return storeIconUrl;
    }

    public void setStoreIconUrl(String storeIconUrl) {
        this.storeIconUrl = storeIconUrl;
    }

    /**
     * Images are kept in the package's own folder under the boutique folder.
     */
    private String imagePath(String prefix, String url) {
        return FilesManager.getInstance().getDirPath("/boutique/") + packageName + File.separator
                + prefix + fileNameOf(url);
    }

    private static String fileNameOf(String url) {
        return url == null ? "" : new String(SysInfo.md5(url));
    }

    public String getThumb1Path() {
        return imagePath("thumb1_", thumb1Url);
    }

    public String getThumb2Path() {
        return imagePath("thumb2_", thumb2Url);
    }

    public String getStoreIconFileName() {
        return "icon_" + fileNameOf(storeIconUrl);
    }
}
