package com.baidu.input.boutique;

/**
 * An app offered in the app store screen: what is shown of it, where it downloads from, and how
 * far its install has come.
 */
public class BoutiqueDetail {

    public enum InstallStatus {
        NO_INSTALL, INSTALL, INSTALLED
    }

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

    public BoutiqueDetail(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getId() {
        return id;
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

    public long getSize() {
        return size;
    }

    public InstallStatus getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(InstallStatus installStatus) {
        this.installStatus = installStatus;
    }

    public String getFilePath() {
        return filePath;
    }
}
