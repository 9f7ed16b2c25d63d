/*
 * Mirrors the friend handler for WeChat moments, with the same validation and thumbnail fallbacks,
 * but passes false to WeChatManager. It differs in three ways: videos must be http URLs, audio is
 * converted to a JPEG and shared as an image, and file sharing is refused.
 */
package com.baidu.input.common.share.sharehandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.input.common.share.ShareListener;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.ShareUtils;
import com.baidu.input.common.share.WeChatManager;

/*
 * 微信朋友圈分享处理
 */
public class WeChatMomentShareHandler implements IShareHandler {

    @Override
    public boolean shareText(Context context, ShareParam share,
            ShareListener listener) {
        if (share == null || share.getType() != 1) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        return WeChatManager.shareText(share.getText(), false, listener);
    }

    @Override
    public boolean shareImage(Context context, ShareParam share,
            ShareListener listener) {
        // Besides the matching type, an image path is required; the thumbnail is optional.
        if (share == null || share.getType() != 2
                || TextUtils.isEmpty(share.getImage())) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        // The preview bitmap comes from the thumbnail, falling back to the full image when the
        // thumbnail does not decode.
        Bitmap bg = BitmapFactory.decodeFile(share.getThumbPath());
        Bitmap src = BitmapFactory.decodeFile(share.getImage());
        if (bg == null) {
            bg = src;
        }
        return WeChatManager.shareImage(bg, share.getImage(), false, listener);
    }

    @Override
    public boolean shareVideo(Context context, ShareParam share,
            ShareListener listener) {
        // Local video paths fail isHttpUrl and are rejected here with code 1, whereas the friend
        // handler sends them through an intent.
        if (share == null || share.getType() != 3
                || TextUtils.isEmpty(share.getVideoPath())
                || !ShareUtils.isHttpUrl(share.getVideoPath())) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        Bitmap coverBitmap = BitmapFactory.decodeFile(share.getThumbPath());
        // A missing or undecodable cover falls back to the default thumb.
        coverBitmap = coverBitmap == null ? ShareUtils.getDefaultThumb(context)
                : coverBitmap;
        return WeChatManager.shareVideo(coverBitmap, share.getTitle(),
                share.getDescription(), share.getVideoPath(), false, listener);
    }

    @Override
    public boolean shareLink(Context context, ShareParam share,
            ShareListener listener) {
        // The title and URL are required; the thumbnail falls back from the thumb path to the
        // image path and then to the default thumb.
        if (share == null || share.getType() != 4
                || TextUtils.isEmpty(share.getTitle())
                || TextUtils.isEmpty(share.getUrl())) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        Bitmap src = BitmapFactory.decodeFile(!TextUtils.isEmpty(share.getThumbPath())
                ? share.getThumbPath() : share.getImage());
        if (src == null) {
            src = ShareUtils.getDefaultThumb(context);
        }
        return WeChatManager.shareWebpage(src, share.getTitle(), share.getUrl(),
                share.getDescription(), false, listener);
    }

    @Override
    public boolean shareAudio(Context context, ShareParam share,
            ShareListener listener) {
        if (share == null || share.getType() != 5
                || TextUtils.isEmpty(share.getEmojiPath())) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        // The emoji is first written out as a JPEG; the returned path supplies both the decoded
        // bitmap and the image path for shareImage.
        String path = WeChatManager.saveAsJpg(share.getEmojiPath());
        return WeChatManager
                .shareImage(BitmapFactory.decodeFile(path), path, false,
                        listener);
    }

    /**
     * Returns false without checking the param or notifying the listener.
     */
    @Override
    public boolean shareFile(Context context, ShareParam share,
            ShareListener listener) {
        // 朋友圈不支持文件分享
        return false;
    }
}
