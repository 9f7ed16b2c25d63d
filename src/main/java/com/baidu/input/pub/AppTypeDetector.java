package com.baidu.input.pub;

import android.view.inputmethod.EditorInfo;

/**
 * Tells the chat app behind an editor from its package: 2 for QQ, 5 for WeChat, 0 for any other
 * app. Sharing, the send actions and the heart candidate follow this type.
 */
public final class AppTypeDetector {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_QQ = 2;
    public static final int TYPE_WECHAT = 5;

    public int getAppType(String packageName) {
        if ("com.tencent.mobileqq".equals(packageName)) {
            return TYPE_QQ;
        }
        if ("com.tencent.mm".equals(packageName)) {
            return TYPE_WECHAT;
        }
        return TYPE_OTHER;
    }

    public int getAppType(EditorInfo info) {
        return info != null ? getAppType(info.packageName) : TYPE_OTHER;
    }

    /**
     * The type of the app whose editor is being typed into.
     */
    public int getType() {
        return getAppType(Global.getEditorPackageName());
    }
}
