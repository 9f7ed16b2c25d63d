/*
 * Routes every share kind through a SystemShareHandler aimed at platform 3, unless Sharer reports
 * QQ as disabled, in which case every method returns false. The flag is read once in the
 * constructor, so a later change to Sharer's setting does not affect an existing instance. Each
 * method writes the platform onto the caller's ShareParam before delegating, so the param is
 * modified even when the share is refused.
 */
package com.baidu.input.common.share.sharehandler;

import android.content.Context;

import com.baidu.input.common.share.ShareListener;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;

/*
 * QQ 分享处理，qqDisabled 为真时不分享，否则以 QQ 为目标交由系统分享
 */
public class QQShareHandler implements IShareHandler {

    /**
     * Snapshot of Sharer's QQ flag taken at construction; when true, systemHandler stays null and
     * is never dereferenced.
     */
    private boolean qqDisabled;
    private SystemShareHandler systemHandler;

    public QQShareHandler() {
        qqDisabled = Sharer.getInstance().isQQDisabled();
        if (!qqDisabled) {
            systemHandler = new SystemShareHandler();
        }
    }

    @Override
    public boolean shareText(Context context, ShareParam shareParam, ShareListener listener) {
        // shareParam must be non-null because setPlatform runs before any check;
        // SystemShareHandler reads platform 3 to target one package instead of showing the general
        // chooser.
        shareParam.setPlatform(3);
        return qqDisabled ? false : systemHandler.shareText(context, shareParam, listener);
    }

    @Override
    public boolean shareImage(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(3);
        return qqDisabled ? false : systemHandler.shareImage(context, shareParam, listener);
    }

    @Override
    public boolean shareVideo(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(3);
        return qqDisabled ? false : systemHandler.shareVideo(context, shareParam, listener);
    }

    @Override
    public boolean shareLink(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(3);
        return qqDisabled ? false : systemHandler.shareLink(context, shareParam, listener);
    }

    @Override
    public boolean shareAudio(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(3);
        return qqDisabled ? false : systemHandler.shareAudio(context, shareParam, listener);
    }

    @Override
    public boolean shareFile(Context context, ShareParam shareParam, ShareListener listener) {
        shareParam.setPlatform(3);
        return qqDisabled ? false : systemHandler.shareFile(context, shareParam, listener);
    }
}
