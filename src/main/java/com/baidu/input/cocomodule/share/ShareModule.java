/*
 * Turns a path and a media type into a ShareParam and decides how to deliver it. shareWithDialog
 * stores the share types and completion listener in fields, then picks image, video or media
 * handling by type. Remote http paths are downloaded first, and local paths go straight on. Each
 * path then passes shareWithGuide, which starts auto send, shows a guide dialog, or calls
 * dispatchShare directly. dispatchShare shows the supplied dialog unless the foreground app is one
 * of two checked packages; in that case it shares straight into that app and reports a direct
 * string.
 */
package com.baidu.input.cocomodule.share;

import android.text.TextUtils;

import com.baidu.BaseComponent;
import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.emotion.util.VideoLoader;
import com.baidu.input.emotion.util.VideoLoader.VideoDownloadListener;
import com.baidu.input.emotion.widget.dialog.AcsOpenGuideDialog;
import com.baidu.input.emotion.widget.dialog.AcsOpenGuideDialog.OnShareListener;
import com.baidu.input.pub.Global;
import com.baidu.AcsServiceClient;
import com.baidu.AutoSendController;

import java.io.File;

public class ShareModule extends BaseComponent implements IShare {

    /**
     * Share types and listener from the latest shareWithDialog call. Download callbacks read them
     * later, so a newer call made before a download finishes replaces the values that the earlier
     * share uses.
     */
    private int[] shareTypes;
    private ShareCompleteListener completeListener;

    /**
     * Uses CommonShareDialog as the dialog, anchored on the keymap's share anchor, and passes the
     * arguments through unchanged.
     */
    @Override
    public void share(final String path, int type, int[] shareTypes,
                      ShareCompleteListener listener) {
        this.shareTypes = shareTypes;
        shareWithDialog(
                new ShareDialog() {
                    @Override
                    public void show(ShareParam param, int[] is,
                                     ShareCompleteListener listener) {
                        CommonShareDialog.showShareDialog(
                                Global.imeService.getKeymapViewManager()
                                        .getShareAnchor(),
                                param, is, listener);
                    }},
                path, type, shareTypes, listener);
    }

    @Override
    public void shareWithDialog(final ShareDialog dialog, final String path,
                          int type, int[] shareTypes, ShareCompleteListener completeListener){
        this.shareTypes = shareTypes;
        this.completeListener = completeListener;
        // Types other than 2, 3 and 5 do nothing, though the fields above are still replaced.
        switch (type) {
            case 2:
                shareImage(path, dialog);
                break;
            case 3:
                shareVideo(path, dialog);
                break;
            case 5:
                shareMedia(path, dialog);
                break;
            default:
                break;
        }
    }

    private void shareVideo(final String path, final ShareDialog dialog) {
        if (com.baidu.input.common.share.ShareUtils.isHttpUrl(path)) {
            downloadVideo(path, new VideoDownloadListener() {
                @Override
                public void onVideoReady(File file) {
                    shareVideoFile(file.getAbsolutePath(), dialog);
                }
                @Override
                public void onVideoFailed() {
                }
            });
        } else {
            shareVideoFile(path, dialog);
        }
    }

    private void shareMedia(final String path, final ShareDialog dialog) {
        if(com.baidu.input.common.share.ShareUtils.isHttpUrl(path)) {
            downloadImage(path, new ImageDownloadListener() {
                @Override
                public void onDownloaded(File file, ImageType imageType) {
                    // Downloaded media goes out as an image when the loader reports IMAGE and
                    // through the emotion path for any other type; local paths always take the
                    // emotion path.
                    if (imageType == ImageType.IMAGE) {
                        shareImagePath(file.getAbsolutePath(), dialog);
                    } else {
                        shareEmotion(file.getAbsolutePath(), dialog);
                    }
                }
                @Override
                public void onFailed() {

                }
            });
        } else {
            shareEmotion(path, dialog);
        }
    }

    private void shareImage(final String path, final ShareDialog dialog) {
        if(com.baidu.input.common.share.ShareUtils.isHttpUrl(path)) {
            downloadImage(path, new ImageDownloadListener() {
                @Override
                public void onDownloaded(File file, ImageType imageType) {
                    shareImagePath(file.getAbsolutePath(), dialog);
                }
                @Override
                public void onFailed() {
                }
            });
        } else {
            shareImagePath(path, dialog);
        }
    }

    private void shareImagePath(final String path, final ShareDialog dialog) {
        // Images travel in setImage with share type 2, and the guide is told the resource is not a
        // video.
        shareWithGuide(path,
                () -> dispatchShare(new ShareParam()
                        .setShareType(2)
                        .setImage(path), dialog), false);
    }

    private void shareEmotion(final String path, final ShareDialog dialog) {
        // Emotion media travel as a video path with share type 5, while the guide still treats
        // them as non-video.
        shareWithGuide(path,
                () -> dispatchShare(new ShareParam()
                        .setShareType(5)
                        .setVideoPath(path), dialog), false);
    }

    /**
     * Only video files pass true for isVideo to the guide dialog.
     */
    private void shareVideoFile(final String path, final ShareDialog dialog) {
        shareWithGuide(path,
                () -> dispatchShare(new ShareParam()
                        .setShareType(3)
                        .setVideoPath(path), dialog), true);
    }

    private void dispatchShare(ShareParam param, ShareDialog dialog) {
        // Outside the two checked packages, a null dialog means nothing is shown and no completion
        // is reported.
        if (!isSharingApp()) {
            if (dialog != null) {
                dialog.show(param, shareTypes, completeListener);
            }
        } else {
            // Sharing into the first checked package forces type 3 on the param and reports its
            // direct string once Sharer returns.
            if (Global.getTopPackageName().equals("com.tencent.mobileqq")) {
                param.setType(3);
                Sharer.getInstance(Global.imeService).share(param);
                notifyComplete("QQ_direct");
            } else if (Global.getTopPackageName().equals("com.tencent.mm")) {
                // A type-2 param with a non-empty image commits the image path itself as text
                // through the input connection; every other param is shared with type 1.
                if(param.getType() == 2
                        && !TextUtils.isEmpty(param.getImage())) {
                    Global.imeService.getSysConnection().commitText(param.getImage(), 1);
                } else {
                    param.setType(1);
                    Sharer.getInstance(Global.imeService).share(param);
                }
                notifyComplete("wechat_direct");
            }
        }
    }
    
    /**
     * When the client reports available, auto send may start and sharing proceeds at once.
     * Otherwise a guide dialog is tried and given the listener, and sharing proceeds directly only
     * when no guide was shown.
     */
    private void shareWithGuide(final String path,
                                final OnShareListener listener, boolean isVideo) {
        if (checkOpenGuide()) {
            closeOpenGuide();
            listener.onChooseContact();
        } else {
            if (!tryOpenGuide(path, listener, isVideo)) {
                listener.onChooseContact();
            }
        }
    }

    /**
     * The guide is shown only while a checked package is in front; the method returns whatever
     * showGuide reports, and false otherwise.
     */
    private boolean tryOpenGuide(String resPath, OnShareListener listener, boolean isVideo) {
        if (isSharingApp()) {
            AcsOpenGuideDialog dialog = new AcsOpenGuideDialog(
                    Global.imeService.getKeymapViewManager().getGuideAnchor(),
                    resPath,
                    listener,
                    isVideo);
            return dialog.showGuide(false);
        }
        return false;
    }

    /**
     * Builds a new client on every call, so closeOpenGuide queries availability again after
     * shareWithGuide already did.
     */
    private boolean checkOpenGuide() {
        AcsServiceClient client = new AcsServiceClient(Global.imeService, null);
        return client.isAvailable();
    }

    private void closeOpenGuide() {
        if (isSharingApp()) {
            if (checkOpenGuide()) {
                AutoSendController.startAutoSend();
            }
        }
    }

    /**
     * True only when the top package is non-empty and equals one of the two checked package names.
     */
    private boolean isSharingApp() {
        return !TextUtils.isEmpty(Global.getTopPackageName())
                && (Global.getTopPackageName().equals("com.tencent.mm")
                || Global.getTopPackageName().equals("com.tencent.mobileqq"));
    }

    /**
     * Both download helpers start nothing when the listener is null.
     */
    private void downloadVideo(String path, VideoDownloadListener listener) {
        if (listener != null) {
            VideoLoader.loadVideo(path, listener);
        }
    }

    private void downloadImage(String path, ImageDownloadListener listener) {
        if (listener != null) {
            ImageLoader.getInstance(Global.imeService).load(path).setDownloadListener(listener);
        }
    }

    /**
     * Only the direct-share branches of dispatchShare call this; dialog shares report through the
     * listener handed to the dialog.
     */
    private void notifyComplete(String type) {
        if (completeListener != null) {
            completeListener.onShareComplete(type);
        }
    }
}
