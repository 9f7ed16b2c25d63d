/*
 * Handles a click on an image suggestion. If a content URL exists, the click goes to URLClick.
 * Otherwise the cached file is either shared or committed as text, depending on the app type
 * returned by appTypeDetector. The method returns true in every case, even when nothing is done.
 */
package com.baidu.input.ime.cloudinput.click;

import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.layout.share.qq.QQSdkManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.io.File;

/**
 * 薄荷图片输入点击事件。
 */
public class PictureClick implements IClickListener {

    private CloudOutputService service;

    public PictureClick(CloudOutputService service) {
        this.service = service;
    }

    @Override
    public boolean handleClick() {
        // A content URL takes priority over any cached image.
        if (service.contentUrl != null) {
            new URLClick(service).handleClick();
        } else {
            // If cachePath is null or the file does not exist, nothing happens, yet the method
            // still returns true.
            if (service.cachePath != null && new File(service.cachePath).exists()) {
                // 2：gif，1：其他图片
                int fileType;
                // Only a lowercase ".gif" suffix counts as a gif; every other file is treated as a
                // static image.
                if (service.cachePath.endsWith(".gif")) {
                    fileType = 2;
                } else {
                    fileType = 1;
                }
                final int appType = Global.appTypeDetector.getAppType(CloudInfo.getSugPackageInfo());
                switch (appType) {
                // For app type 5, a static image commits its file path as text, and a gif is
                // shared as an emoji with the icon path from the sdcard.
                case 5:
                    if (fileType == 1) {
                        new WordClick(service.cachePath, service.type, false).handleClick();
                    } else if (fileType == 2) {
                        String iconPath = FilesManager.getInstance().getSdcardPath("/.emoji/100008.png");
                        ShareParam sp = new ShareParam().setShareType(1)
                                .setShareType(5)
                                .setEmojiPath(service.cachePath)
                                .setImagePath(iconPath);
                        Sharer.getInstance(Global.imeService).share(sp);
                    }
                    break;
                case 2:
                case 32:
                case 93:
                case 94:
                    // For these app types, the image is shared through Sharer when QQSdkManager
                    // reports a supported version; otherwise the suggestion word is committed.
                    if (QQSdkManager.isQqVersionSupported()) { // 使用QQ分享API的情况
                        Sharer.getInstance(Global.imeService).shareImage(3, service.cachePath, null);
                    } else {
                        new WordClick(service.word, service.type, false).handleClick();
                    }
                    break;
                default:
                    // For any other app type, the suggestion word is committed instead of the
                    // image.
                    new WordClick(service.word, service.type, false).handleClick();
                    break;
                }
            }
        }
        return true;
    }
}
