/*
 * Follows the same delegating pattern as the QQ handler but writes platform 4 onto the param, and
 * refuses file sharing outright. The disable flag is read once from Sharer in the constructor;
 * when it is set, systemHandler is never created and every method returns false without touching
 * it.
 */
package com.baidu.input.common.share.sharehandler;

import android.content.Context;

import com.baidu.input.common.share.ShareListener;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;

/*
 * QQ空间分享处理，qzoneDisabled 为真时不分享，否则以QQ空间为目标交由系统分享
 */
public class QZoneShareHandler implements IShareHandler {

    private boolean qzoneDisabled;
    private SystemShareHandler systemHandler;

    public QZoneShareHandler() {
        // The flag comes from isQQDisabled, so this handler is off exactly when the QQ handler is
        // off.
        qzoneDisabled = Sharer.getInstance().isQQDisabled();
        if (!qzoneDisabled) {
            systemHandler = new SystemShareHandler();
        }
    }

    @Override
    public boolean shareText(Context context, ShareParam shareParam, ShareListener listener) {
        // The platform is set before the disabled check, so the caller's param changes even when
        // false is returned.
        shareParam.setPlatform(4);
        return qzoneDisabled ? false : systemHandler.shareText(context, shareParam, listener);
    }

    @Override
    public boolean shareImage(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(4);
        return qzoneDisabled ? false : systemHandler.shareImage(context, shareParam, listener);
    }

    @Override
    public boolean shareVideo(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(4);
        return qzoneDisabled ? false : systemHandler.shareVideo(context, shareParam, listener);
    }

    @Override
    public boolean shareLink(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(4);
        return qzoneDisabled ? false : systemHandler.shareLink(context, shareParam, listener);
    }

    @Override
    public boolean shareAudio(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(4);
        return qzoneDisabled ? false : systemHandler.shareAudio(context, shareParam, listener);
    }

    @Override
    public boolean shareFile(Context context, ShareParam shareParam, ShareListener listener) {
        // Returns false without setting a platform, checking the param or notifying the listener.
        return false;
    }
}
