/*
 * Returns fixed values only: isMiui always returns false, all seven property key constants are
 * null, and getMiuiFlagValue returns -1 for any key ID.
 */
package com.baidu.input.oem;

public class XiaomiUtils {

    /**
     * These keys are null, so any use of them must handle null.
     */
    public static final String miuiPropKey1 = null;
    public static final String miuiPropKey2 = null;
    public static final String miuiPropKey3 = null;
    public static final String miuiPropKey4 = null;
    public static final String miuiPropKey5 = null;
    public static final String miuiPropKey6 = null;
    public static final String miuiPropKey7 = null;

    public static final boolean isMiui() {
        return false;
    }

    /**
     * 获取小米特定标记位，当前总是返回-1。
     */
    public static final int getMiuiFlagValue(int staticKeyID) {
        return -1;
    }
}
