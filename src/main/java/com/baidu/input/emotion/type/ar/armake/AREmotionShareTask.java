/*
 * Shares one recorded AR emotion through Sharer, choosing by what shareParam holds: a video path
 * first, then a gif path, then an image. The caller sets context, shareParam and callback before
 * running it. Every branch, including a missing context or parameters, reports exactly one result
 * to a non-null callback.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.share.WeChatManager;

final class AREmotionShareTask implements Runnable {
    Context context;
    ShareParam shareParam;
    AREmotionShareHandler.IShareCallback callback;

    @Override
    public void run() {
        if (context != null && shareParam != null) {
            if (!TextUtils.isEmpty(shareParam.getVideoPath())) {
                boolean res = Sharer.getInstance(context).shareVideo(1, shareParam.getVideoPath(), null);
                if (callback != null) {
                    callback.onShareResult(res, null);
                }
            } else if (!TextUtils.isEmpty(shareParam.getGifPath())) {
                String gifPath = shareParam.getGifPath();
                // The gif is also saved as a JPEG, and the callback receives that JPEG path, while
                // the gif itself is what gets shared.
                String jpgPath = WeChatManager.saveAsJpg(gifPath);
                boolean res = Sharer.getInstance(context).shareImage(1, gifPath, null);
                if (callback != null) {
                    callback.onShareResult(res, jpgPath);
                }
            } else if (!TextUtils.isEmpty(shareParam.getImage())) {
                // The image branch writes platform 1 and share type 2 into the caller's ShareParam
                // before the generic share call.
                shareParam.setPlatform(1)
                          .setShareType(2);
                boolean res = Sharer.getInstance(context).share(shareParam, null);
                if (callback != null) {
                    callback.onShareResult(res, null);
                }
            } else {
                if (callback != null) {
                    callback.onShareResult(false, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onShareResult(false, null);
            }
        }
    }
}
