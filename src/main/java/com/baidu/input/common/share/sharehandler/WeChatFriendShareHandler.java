/*
 * Shares each content kind to WeChat friends by calling WeChatManager, passing true for the flag
 * that the moment handler sets to false. Each method checks the param's type code and required
 * fields, reports failure code 1 to the listener when they fail, then prepares bitmaps or paths
 * and returns WeChatManager's result. Preview bitmaps are decoded from local paths, falling back
 * to the main image or to ShareUtils' default thumb.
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
 * 微信好友分享处理策略
 */
public class WeChatFriendShareHandler implements IShareHandler {

    @Override
    public boolean shareText(Context context, ShareParam share,
            ShareListener listener) {
        if (share == null || share.getType() != 1) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        return WeChatManager.shareText(share.getText(), true, listener);
    }

    @Override
    public boolean shareImage(Context context, ShareParam share,
            ShareListener listener) {
        // An image share also needs a non-empty image path, not just the matching type.
        if (share == null || share.getType() != 2
                || TextUtils.isEmpty(share.getImage())) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        // The thumbnail is preferred for the preview bitmap; when it fails to decode, the full
        // image is used instead, so bg stays null only if both fail.
        Bitmap bg = BitmapFactory.decodeFile(share.getThumbPath());
        Bitmap src = BitmapFactory.decodeFile(share.getImage());
        if (bg == null) {
            bg = src;
        }
        return WeChatManager.shareImage(bg, share.getImage(), true, listener);
    }

    @Override
    public boolean shareVideo(Context context, ShareParam share,
            ShareListener listener) {
        // A video share also needs a non-empty video path.
        if (share == null || share.getType() != 3
                || TextUtils.isEmpty(share.getVideoPath())) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        String url = share.getVideoPath();
        // Non-http paths are treated as local files and sent through an intent; http URLs are
        // shared as a web video with a cover bitmap.
        if (!ShareUtils.isHttpUrl(url)) {
            return WeChatManager.shareVideoByIntent(url, context, listener);
        } else {
            Bitmap coverBitmap = BitmapFactory.decodeFile(share.getThumbPath());
            // A missing or undecodable thumbnail falls back to the default thumb.
            coverBitmap = coverBitmap == null ? ShareUtils.getDefaultThumb(context)
                    : coverBitmap;
            return WeChatManager.shareVideo(coverBitmap, share.getTitle(),
                    share.getDescription(), url, true, listener);
        }
    }

    @Override
    public boolean shareLink(Context context, ShareParam share,
            ShareListener listener) {
        if (!isLinkShare(share)) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        // The thumb path is preferred over the image path; if the chosen file does not decode, the
        // default thumb is used.
        Bitmap src = BitmapFactory.decodeFile(!TextUtils.isEmpty(share.getThumbPath())
                ? share.getThumbPath() : share.getImage());
        if (src == null) {
            src = ShareUtils.getDefaultThumb(context);
        }
        return WeChatManager.shareWebpage(src, share.getTitle(), share.getUrl(),
                share.getDescription(), true, listener);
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
        String path = share.getEmojiPath();
        // Passes both the original emoji path and the JPEG copy produced by saveAsJpg.
        return WeChatManager.shareEmoji(path, WeChatManager.saveAsJpg(path),
                listener);
    }

    @Override
    public boolean shareFile(Context context, ShareParam share,
            ShareListener listener) {
        if (share == null || share.getType() != 6) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        // The file path is passed through as is; an empty path is not rejected here.
        return WeChatManager.shareFile(share.getFilePath(), listener);
    }

    /**
     * A link needs type 4 plus a non-empty title and URL; the description and thumbnail are
     * optional.
     */
    private boolean isLinkShare(ShareParam share) {
        return share != null && share.getType() == 4
                && !TextUtils.isEmpty(share.getTitle())
                && !TextUtils.isEmpty(share.getUrl());
    }
}
