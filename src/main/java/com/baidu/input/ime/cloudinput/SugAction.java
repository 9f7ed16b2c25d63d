/*
 * Describes what a sug candidate does when chosen: set_int sizes the package list and sets flags,
 * set_pkg fills that list, and set_str adds the message and command. set_int must come before
 * set_pkg, because set_pkg ignores any index the current array cannot hold. type and sourceId are
 * static, so every instance shares them, and the last set_int call wins.
 */
package com.baidu.input.ime.cloudinput;

public class SugAction {
    
    public static final byte TYPE_NATIVE_SUBMIT           = 0;
    public static final byte TYPE_NATIVE_OPEN_URL        = 1;
    public static final byte TYPE_NATIVE_SEARCH          = 2;
    public static final byte TYPE_APP_OPEN_URL            = 3;
    public static final byte TYPE_APP_SEARCH               = 4;
    public static final byte TYPE_DOWNLOAD                    = 5;

    public static final byte MI_SOURCE_GAME = 1;
    public static final byte MI_SOURCE_APP  = 2;

    //waiting show card
    public final static byte STATE_CARD  = 1;
    //waiting commit
    public final static byte STATE_COMMIT = 2;

    public static int type = TYPE_NATIVE_SEARCH;
    // 请求id
    public static int sourceId;
    public int cardType;
    public int miSourceType;
    //flag for show card
    public boolean openCard;
    public String sourceMsg;
    public String command;
    /**
     * A new action starts waiting to show its card.
     */
    private byte cardState = STATE_CARD;
    public String command2;
    public PackageInfo[] packageInfos;

    public byte getCardState() {
        return cardState;
    }

    public void setCardState(byte cardState) {
        this.cardState = cardState;
    }

    /**
     * Each call replaces the package array with pkgNum empty slots, dropping earlier entries; a
     * negative pkgNum throws. Only openCard == 1 turns the flag on.
     */
    public void set_int(int type, int cardType, int sourceId, int openCard, int pkgNum) {
        this.type = type;
        this.cardType = cardType;
        this.sourceId = sourceId;
        this.openCard = (openCard == 1);
        if (packageInfos != null) {
            packageInfos = null;
        }
        packageInfos = new PackageInfo[pkgNum];
    }

    public void set_str(String sourceMsg, String command) {
        this.sourceMsg = sourceMsg;
        this.command = command;
    }

    public void set_pkg(int index, String pkgName, int[] values) {
        // An index at or past the array length is ignored, while a negative index throws; the
        // versions array is kept, not copied.
        if (packageInfos != null && packageInfos.length > index) {
            packageInfos[index] = new SugAction.PackageInfo();
            packageInfos[index].packageName = pkgName;
            packageInfos[index].versions = values;
        }
    }

    /**
     * An inner, non-static class, so each entry is created through its owning SugAction.
     */
    public class PackageInfo{
        public String packageName;
        public int[] versions;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("type=");
        sb.append(type);
        sb.append(",sourceId=");
        sb.append(sourceId);
        sb.append(",cardType=");
        sb.append(cardType);
        sb.append(",openCard=");
        sb.append(openCard);
        sb.append(",command=");
        sb.append(command);
        sb.append(",command2=");
        sb.append(command2);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.length; i++) {
                if (packageInfos[i] != null) {
                    sb.append(",pkg=");
                    sb.append(packageInfos[i].packageName);
                    int[] versions = packageInfos[i].versions;
                    String ver = "";
                    if (versions != null) {
                        // Versions are joined with a trailing underscore, e.g. {1, 2} becomes
                        // "1_2_"; sourceMsg is not printed.
                        for (int j = 0; j < versions.length; j++) {
                            ver += versions[j] + "_";
                        }
                    }
                    sb.append(",ver=");
                    sb.append(ver);
                }
            }
        }
        sb.append('\n');
        return sb.toString();
    }
}
