package com.baidu.input.common.share;

/**
 * The share targets: 0 the system chooser, 1 a WeChat chat, 2 the WeChat moments, 3 QQ,
 * 4 QZone, 5 Weibo.
 */
public final class SharePlatform {
    public static final int SYSTEM = 0;
    public static final int WECHAT_FRIEND = 1;
    public static final int WECHAT_MOMENT = 2;
    public static final int QQ = 3;
    public static final int QZONE = 4;
    public static final int WEIBO = 5;

    private SharePlatform() {
    }

    /**
     * The package of the app behind the platform, or null for the system chooser.
     */
    public static String getPackageName(int platform) {
        switch (platform) {
            case WECHAT_FRIEND:
            case WECHAT_MOMENT:
                return "com.tencent.mm";
            case QQ:
                return "com.tencent.mobileqq";
            case QZONE:
                return "com.qzone";
            case WEIBO:
                return "com.sina.weibo";
            default:
                return null;
        }
    }
}
