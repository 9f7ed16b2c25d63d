package com.baidu.input.common.share;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.input.common.share.sharehandler.IShareHandler;
import com.baidu.input.common.share.sharehandler.QQShareHandler;
import com.baidu.input.common.share.sharehandler.QZoneShareHandler;
import com.baidu.input.common.share.sharehandler.SystemShareHandler;
import com.baidu.input.common.share.sharehandler.WeChatFriendShareHandler;
import com.baidu.input.common.share.sharehandler.WeChatMomentShareHandler;
import com.baidu.input.common.share.sharehandler.WeiboShareHandler;

/**
 * Hands a share to the handler of its platform, by the kind of share. The WeChat share needs an
 * app id; without one it stays disabled.
 */
public final class Sharer {
    private static final Sharer INSTANCE = new Sharer();

    private final SparseArray<IShareHandler> handlers = new SparseArray<>();
    private Context context;
    private IUriProvider uriProvider;
    private String weChatAppId;

    private Sharer() {
    }

    public static Sharer getInstance() {
        return INSTANCE;
    }

    public static Sharer getInstance(Context context) {
        if (context != null && INSTANCE.context == null) {
            INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return INSTANCE;
    }

    public String getFileProviderAuthority() {
        return context == null ? null : context.getPackageName() + ".fileprovider";
    }

    public IUriProvider getUriProvider() {
        return uriProvider;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public boolean isEnabled() {
        return weChatAppId != null;
    }

    public boolean isQQDisabled() {
        return false;
    }

    public boolean isWeiboDisabled() {
        return false;
    }

    private synchronized IShareHandler handler(int platform) {
        IShareHandler handler = handlers.get(platform);
        if (handler == null) {
            switch (platform) {
                case SharePlatform.WECHAT_FRIEND:
                    handler = new WeChatFriendShareHandler();
                    break;
                case SharePlatform.WECHAT_MOMENT:
                    handler = new WeChatMomentShareHandler();
                    break;
                case SharePlatform.QQ:
                    handler = new QQShareHandler();
                    break;
                case SharePlatform.QZONE:
                    handler = new QZoneShareHandler();
                    break;
                case SharePlatform.WEIBO:
                    handler = new WeiboShareHandler();
                    break;
                default:
                    handler = new SystemShareHandler();
                    break;
            }
            handlers.put(platform, handler);
        }
        return handler;
    }

    public boolean share(ShareParam param) {
        return share(param, null);
    }

    public boolean share(ShareParam param, ShareListener listener) {
        if (param == null || context == null) {
            return false;
        }
        IShareHandler handler = handler(param.getPlatform());
        switch (param.getType()) {
            case ShareType.TEXT:
                return handler.shareText(context, param, listener);
            case ShareType.IMAGE:
                return handler.shareImage(context, param, listener);
            case ShareType.VIDEO:
                return handler.shareVideo(context, param, listener);
            case ShareType.LINK:
                return handler.shareLink(context, param, listener);
            case ShareType.AUDIO:
                return handler.shareAudio(context, param, listener);
            case ShareType.FILE:
                return handler.shareFile(context, param, listener);
            default:
                if (listener != null) {
                    listener.onShareFailed(1);
                }
                return false;
        }
    }

    public boolean shareText(int platform, String text, ShareListener listener) {
        return share(new ShareParam().setPlatform(platform).setType(ShareType.TEXT).setText(text), listener);
    }

    public boolean shareImage(int platform, String image, ShareListener listener) {
        return share(new ShareParam().setPlatform(platform).setType(ShareType.IMAGE).setImage(image), listener);
    }

    public boolean shareLocalImage(int platform, String path, ShareListener listener) {
        return shareImage(platform, path, listener);
    }

    public boolean shareVideo(int platform, String video, ShareListener listener) {
        return share(new ShareParam().setPlatform(platform).setType(ShareType.VIDEO).setVideoPath(video), listener);
    }

    public boolean shareFile(int platform, String path, ShareListener listener) {
        return share(new ShareParam().setPlatform(platform).setType(ShareType.FILE).setFilePath(path), listener);
    }

    public boolean shareWebPage(int platform, String title, String description, String image, String url,
                                ShareListener listener) {
        return share(new ShareParam().setPlatform(platform).setType(ShareType.LINK).setTitle(title)
                .setDescription(description).setThumbPath(image).setUrl(url), listener);
    }
}
