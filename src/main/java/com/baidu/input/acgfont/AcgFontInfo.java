/*
 * Mutable record for one font row, filled by the adapter and read by the button and download
 * runner; installStatus stays null until set, which recoveryState treats as leaving the button's
 * state unchanged.
 */
package com.baidu.input.acgfont;

public class AcgFontInfo {

    public enum InstallStatus {
        NO_INSTALL,
        INSTALL
    }

    public InstallStatus installStatus;

    public int state = 0;
    public int index;

    /** label */
    public String displayName = null;
    /** thumbnail */
    public String imageUrl = null;
    /** download */
    public String downloadUrl = null;
    /** ime-format token */
    public String fontKey = null;

    public String filePath = null;

    public String extraInfo;

    public void setInstallStatus(InstallStatus status) {
        installStatus = status;
    }

    public InstallStatus getInstallStatus() {
        return installStatus;
    }
}
