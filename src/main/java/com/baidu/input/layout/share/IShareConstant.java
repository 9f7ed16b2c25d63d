/*
 * Holds fixed lists of share targets as interface constants, so they are implicitly public, static
 * and final. Each entry is one space-separated string: an app component name followed by a Chinese
 * display label. Only the array references are final; their elements can still be reassigned.
 */
package com.baidu.input.layout.share;

/**
 * 分享常量：各分享渠道的Activity、中英文说明等。
 */
public interface IShareConstant {
    /**
     * Unlike the other lists, each entry here starts with a short key token before the component
     * name. In the last entry, the token after the key is Chinese text rather than a component
     * name.
     */
    String[] shareTargetSpecs = {
        "weixin com.tencent.mm.ui.tools.ShareImgUI 微信好友",
        "weixincircle com.tencent.mm.ui.tools.ShareToTimeLineUI 微信朋友圈",
        "weibo com.sina.weibo 新浪微博",
        "qq com.tencent.mobileqq.activity.JumpActivity QQ",
        "qzone com.qzone QQ空间",
        "sms com.android.mms 短信",
        "more 分享至更多应用 分享"
    };

    /**
     * Component tokens in these lists mix full activity class names and bare package names.
     */
    String[] sharePackageEntries = new String[]{
        "com.tencent.mm.ui.tools.ShareImgUI 微信好友",
        "com.tencent.mm.ui.tools.ShareToTimeLineUI 微信朋友圈",
        "com.sina.weibo 新浪微博",
        "com.tencent.mobileqq.activity.JumpActivity QQ",
        "com.qzone QQ空间",
        "com.tencent.WBlog 腾讯微博",
        "com.renren.mobile.android 人人网",
        "com.android.mms 短信",
    };

    String[] quickSharePackages = new String[]{
        "com.android.mms 短信",
        "com.tencent.mm.ui.tools.ShareImgUI 微信好友",
        "com.sina.weibo 新浪微博",
        "com.tencent.mobileqq.activity.JumpActivity QQ",
    };

    String[] minimalSharePackages = new String[]{
        "com.tencent.mm.ui.tools.ShareImgUI 微信好友",
        "com.tencent.mobileqq.activity.JumpActivity QQ",
        "com.android.mms 短信",
    };

    String[] microblogSharePackages = new String[] {
        "com.tencent.mm.ui.tools.ShareImgUI 微信好友",
        "com.tencent.mm.ui.tools.ShareToTimeLineUI 微信朋友圈",
        "com.sina.weibo 新浪微博",
    };
}
