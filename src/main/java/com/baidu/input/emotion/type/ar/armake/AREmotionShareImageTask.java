/*
 * Shares one image through Sharer, taking the image field of shareParam in preference to its URL,
 * and reports the boolean outcome with a null path. The caller fills shareParam and callback
 * before running it. If shareParam is null or both fields are empty, run() returns without calling
 * the callback.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.text.TextUtils;

import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.emotion.Emotion;

final class AREmotionShareImageTask implements Runnable {
    ShareParam shareParam;
    AREmotionShareHandler.IShareCallback callback;

    @Override
    public void run() {
        if (shareParam != null && (!TextUtils.isEmpty(shareParam.getUrl())
                || !TextUtils.isEmpty(shareParam.getImage()))) {
            String url;
            // 优先使用image
            if (!TextUtils.isEmpty(shareParam.getImage())) {
                url = shareParam.getImage();
            } else {
                url = shareParam.getUrl();
            }
            boolean res = Sharer.getInstance(Emotion.getContext())
                    .shareImage(2, url, null);
            if (callback != null) {
                callback.onShareResult(res, null);
            }
        }
    }
}
