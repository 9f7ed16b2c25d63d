/*
 * Shares AR emotion content through Sharer, trying text first, then URL, then image. share runs on
 * the caller's thread. shareWithCallback and shareImage each start a new thread per call and
 * report to IShareCallback from that thread. The numeric first argument to Sharer differs between
 * these paths and is passed as-is.
 */
package com.baidu.input.ime.aremotion;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.share.WeChatManager;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.pub.Global;

public class AREmotionShareHandler {

    /**
     * Returns true once a share request is issued, not Sharer's own result.
     */
    public static boolean share(final Context appContext, final ShareInfo shareInfo) {
        if (appContext == null || shareInfo == null) {
            return false;
        }
        if (!TextUtils.isEmpty(shareInfo.getText())) {
            Sharer.getInstance(appContext).shareText(3, shareInfo.getText(), null);
            return true;
        } else if (!TextUtils.isEmpty(shareInfo.getUrl())) {
            Sharer.getInstance(appContext).shareImage(3, shareInfo.getUrl(), null);
            return true;
        } else if (!TextUtils.isEmpty(shareInfo.getImage()) || !TextUtils.isEmpty(shareInfo.getImagePath())) {
            // getImage is preferred over getImagePath when both are set.
            String imagePath = TextUtils.isEmpty(shareInfo.getImage()) ? shareInfo.getImagePath() : shareInfo.getImage();
            Sharer.getInstance(appContext).shareImage(3, imagePath, null);
            return true;
        } else {
            return false;
        }
    }

    public static void shareWithCallback(final Context context, final ShareInfo shareInfo, final IShareCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null input is still reported as failure through the callback, on the background
                // thread.
                if (context == null || shareInfo == null) {
                    if (callback != null) {
                        callback.onShareResult(false, null);
                    }
                    return;
                }
                if (!TextUtils.isEmpty(shareInfo.getText())) {
                    boolean result = Sharer.getInstance(context)
                            .shareText(1, shareInfo.getText(), null);
                    if (callback != null) {
                        callback.onShareResult(result, null);
                    }
                } else if (!TextUtils.isEmpty(shareInfo.getUrl())) {
                    String url = shareInfo.getUrl();
                    // The JPG path from saveAsJpg is what the callback receives, while the share
                    // itself uses the original URL.
                    String jpgUrl = WeChatManager.saveAsJpg(url);
                    boolean result = Sharer.getInstance(context)
                            .shareImage(1, url, null);
                    if (callback != null) {
                        callback.onShareResult(result, jpgUrl);
                    }
                } else if (!TextUtils.isEmpty(shareInfo.getImage())) {
                    // Only getImage is checked here, so an info object with just an image path
                    // reports failure.
                    ShareParam param = shareInfo.toShareParam()
                            .setShareType(1)
                            .setPlatform(2);
                    boolean result = Sharer.getInstance(context)
                            .share(param, null);
                    if (callback != null) {
                        callback.onShareResult(result, null);
                    }
                } else if (callback != null) {
                    callback.onShareResult(false, null);
                }
            }
        }).start();
    }

    public static void shareImage(final ShareInfo shareInfo, final IShareCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If shareInfo is null or has no image, the callback is never called.
                if (shareInfo == null) return;
                if (!TextUtils.isEmpty(shareInfo.getImagePath()) || !TextUtils.isEmpty(shareInfo.getImage())) {
                    String path = TextUtils.isEmpty(shareInfo.getImage()) ? shareInfo.getImagePath() : shareInfo.getImage();
                    boolean result = Sharer.getInstance(Global.imeService)
                            .shareImage(2, path, null);
                    if (callback != null) {
                        callback.onShareResult(result, null);
                    }
                }
            }
        }).start();
    }

    public interface IShareCallback {
        /**
         * imagePath is non-null only on the URL path of shareWithCallback, if saveAsJpg returned
         * one.
         */
        void onShareResult(boolean success, String imagePath);
    }
}
