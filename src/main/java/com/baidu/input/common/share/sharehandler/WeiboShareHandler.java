/*
 * Follows the same delegating pattern as the QQ handler for platform 5, including file sharing,
 * which passes through to SystemShareHandler. Whether Weibo is disabled is read once from Sharer
 * in the constructor; when it is, systemHandler is left null and every method returns false.
 */
package com.baidu.input.common.share.sharehandler;

import android.content.Context;

import com.baidu.input.common.share.ShareListener;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;

/*
 * 新浪微博分享处理，weiboDisabled 为真时不分享，否则以微博为目标交由系统分享
 */
public class WeiboShareHandler implements IShareHandler {

    /**
     * Null whenever weiboDisabled is true; dereferenced only after that flag has been checked.
     */
    private SystemShareHandler systemHandler;

    private boolean weiboDisabled;

    public WeiboShareHandler() {
        weiboDisabled = Sharer.getInstance().isWeiboDisabled();
        if (!weiboDisabled) {
            systemHandler = new SystemShareHandler();
        }
    }

    @Override
    public boolean shareText(Context context, ShareParam shareParam, ShareListener listener) {
        // Platform 5 is written before the disabled check, so shareParam must be non-null, and the
        // caller's param changes even when the share is refused.
        shareParam.setPlatform(5);
        return weiboDisabled ? false : systemHandler.shareText(context, shareParam, listener);
    }

    @Override
    public boolean shareImage(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(5);
        return weiboDisabled ? false : systemHandler.shareImage(context, shareParam, listener);
    }

    @Override
    public boolean shareVideo(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(5);
        return weiboDisabled ? false : systemHandler.shareVideo(context, shareParam, listener);
    }

    @Override
    public boolean shareLink(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(5);
        return weiboDisabled ? false : systemHandler.shareLink(context, shareParam, listener);
    }

    @Override
    public boolean shareAudio(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(5);
        return weiboDisabled ? false : systemHandler.shareAudio(context, shareParam, listener);
    }

    @Override
    public boolean shareFile(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(5);
        // Unlike the QZone handler, file shares go through, and SystemShareHandler then requires
        // type 6 and a non-empty file path.
        return weiboDisabled ? false : systemHandler.shareFile(context, shareParam, listener);
    }
}
