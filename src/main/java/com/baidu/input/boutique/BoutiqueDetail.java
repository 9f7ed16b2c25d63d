package com.baidu.input.boutique;

<<<<<<< HEAD
/**
 * An app offered in the app store screen: what is shown of it, where it downloads from, and how
 * far its install has come.
 */
public class BoutiqueDetail {

=======
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.SysInfo;

import java.io.File;

/**
 * An app of the boutique store, its images and its install state.
 */
public class BoutiqueDetail {
>>>>>>> part-features
    public enum InstallStatus {
        NO_INSTALL, INSTALL, INSTALLED
    }

<<<<<<< HEAD
    protected final String packageName;
    protected String id;
    protected String displayName;
    protected String description;
    protected String versionName;
    protected String downloadUrl;
    protected String thumb1Url;
    protected String thumb2Url;
    protected String storeIconUrl;
    protected long size;
    protected int source;
    protected InstallStatus installStatus = InstallStatus.NO_INSTALL;
    protected String filePath;
=======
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
>>>>>>> part-features

    public BoutiqueDetail(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

<<<<<<< HEAD
    public String getId() {
        return id;
    }

=======
>>>>>>> part-features
    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getVersionName() {
        return versionName;
    }

<<<<<<< HEAD
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getThumb1Url() {
        return thumb1Url;
    }

    public String getThumb2Url() {
        return thumb2Url;
    }

    public String getStoreIconUrl() {
        return storeIconUrl;
    }

    public void setStoreIconUrl(String storeIconUrl) {
        this.storeIconUrl = storeIconUrl;
    }

=======
>>>>>>> part-features
    public long getSize() {
        return size;
    }

<<<<<<< HEAD
=======
    public String getFilePath() {
        return filePath;
    }

>>>>>>> part-features
    public InstallStatus getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(InstallStatus installStatus) {
        this.installStatus = installStatus;
    }

<<<<<<< HEAD
    public String getFilePath() {
        return filePath;
=======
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
        return url == null ? "" : new String(SysInfo.encodeFileName(url));
    }

    public String getThumb1Path() {
        return imagePath("thumb1_", thumb1Url);
    }

    public String getThumb2Path() {
        return imagePath("thumb2_", thumb2Url);
    }

    public String getStoreIconFileName() {
        return "icon_" + fileNameOf(storeIconUrl);
>>>>>>> part-features
    }
}
