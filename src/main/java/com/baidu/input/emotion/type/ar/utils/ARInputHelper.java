/*
 * Shares an AR item (image, video or GIF) through a share dialog, reusing a file prepared by an
 * earlier share when one is cached. share checks storage permission, shows the loading view,
 * stores the url and type, and asks ARShareCacheUtils for a cached path, handling the answer on
 * the main thread. On a cache hit it shares at once. Otherwise it downloads http sources,
 * optionally watermarks the file, and hands it to the share service. The download-failure and
 * share paths hide the loading view and notify the ready listener. A newly prepared file is cached
 * under the url and type that share stored.
 */
package com.baidu.input.emotion.type.ar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ServiceLocator2;
import com.baidu.StatisticsManager2;
import com.baidu.input.cocomodule.share.IShare;
import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.share.ShareListener;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.ShareUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.cocomodule.share.CommonShareDialog;
import com.baidu.input.emotion.util.VideoLoader;
import com.baidu.input.emotion.util.WatermarkUtil;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;

import java.io.File;

public class ARInputHelper {

    /**
     * Optional view shown while a share is prepared; when it is a LottieAnimationView its
     * animation is started and cancelled with it.
     */
    private View loadingView;
    private Context context;

    /**
     * Channel codes passed to the share service with every dialog.
     */
    private int[] shareChannels = new int[]{1, 3, 6};

    /**
     * Records the share result as a statistics event, only when action logging is enabled.
     */
    private IShare.ShareCompleteListener shareCompleteListener;
    /**
     * Notified whenever a share attempt ends here, whether the dialog opened, the download failed
     * or permission was missing.
     */
    private ShareReadyListener readyListener;
    private ShareListener shareListener;

    private IShare.ShareDialog shareDialog;
    /**
     * Url and type of the current share, set by share and read back in doShare as the cache key.
     * mType starts at -1, which putCache rejects.
     */
    private String mUrl;
    private int mType = -1;
    /**
     * When true (the default), files are watermarked before sharing.
     */
    private boolean watermarkEnabled = true;

    /**
     * The context decides how statistics are labelled: an Activity counts as full screen, any
     * other context as half screen.
     */
    public ARInputHelper(final Context context) {
        this.context = context;
        shareListener = new ShareListener() {
            @Override
            public void onShareStart() {

            }

            @Override
            public void onShareSuccess() {
                hideLoading();
                if (readyListener != null) {
                    readyListener.onShareReady();
                }
            }

            @Override
            public void onShareFailed(int result) {
                hideLoading();
                if (readyListener != null) {
                    readyListener.onShareReady();
                }
            }
        };

        shareCompleteListener = shareResult -> {
            if (Macro.ACTION_LOG_ENABLED) {
                // Example: a result of 1 from an Activity gives "1_fullscreen", and from any other
                // context "1_halfscreen".
                String page = (context instanceof Activity) ? (shareResult + "_fullscreen") : (shareResult + "_halfscreen");
                StatisticsManager2.getInstance().recordEvent(50220, page);
            }
        };
    }


    /**
     * Adapts CommonShareDialog.showShareDialog, anchored on view, to the IShare.ShareDialog
     * interface and runs the normal share flow with it.
     */
    public void shareWithPopup(View view, String url, int type) {
        share((param, channels, listener) -> {
            CommonShareDialog.showShareDialog(view, param, channels, listener);
        }, url, type);
    }


    /**
     * Without storage permission it only requests it and signals ready at once, so the caller has
     * to call share again after the permission is granted. Otherwise the cache lookup runs off the
     * main thread, and its result is posted back to the main thread before any view or dialog
     * work.
     */
    public void share(IShare.ShareDialog shareDialog, String url, int type) {
        if (!PermissionUtils.checkStoragePermission()) {
            PermissionManager.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, null);
            if (readyListener != null) {
                readyListener.onShareReady();
            }
        } else {
            startLoading();
            this.shareDialog = shareDialog;
            this.mUrl = url;
            this.mType = type;
            ARShareCacheUtils.getInstance().fetchCachedPath(url, type, path -> RxUtils.mainThread().execute(() -> {
                // A cached path is a file stored by an earlier share, so it is shared directly,
                // with false so it is not written to the cache again.
                if (!TextUtils.isEmpty(path)) {
                    doShare(path, shareDialog, toShareType(type), false);
                    return;
                }
                // On a cache miss, a type other than 257, 258 or 259 starts nothing. The loading
                // view stays shown and the ready listener is not called.
                switch (type) {
                    case 257:
                        shareImageByUrl(url, shareDialog);
                        break;
                    case 258:
                        shareVideoByUrl(url, shareDialog);
                        break;
                    case 259:
                        shareGifByUrl(url, shareDialog);
                        break;

                }
            }));
        }

    }

    /**
     * Maps AR type codes to the share types doShare understands: 257 gives 2 (image), 259 gives 5
     * (GIF), 258 gives 3 (video), and anything else gives -1.
     */
    private int toShareType(int arType) {
        if (arType == 257) {
            return 2;
        } else if (arType == 259) {
            return 5;
        } else if (arType == 258) {
            return 3;
        } else {
            return -1;//non-type
        }
    }

    /**
     * Only http URLs are downloaded first; any other string is treated as a local file path.
     */
    private void shareImageByUrl(String picUrl, IShare.ShareDialog shareDialog) {
        if (ShareUtils.isHttpUrl(picUrl)) {
            downloadImage(picUrl, new ImageDownloadListener() {
                @Override
                public void onDownloaded(File file, ImageType type) {
                    shareImageFile(file.getAbsolutePath(), shareDialog);
                }

                @Override
                public void onFailed() {
                    // A failed download shows an error toast and ends the attempt without opening
                    // the dialog.
                    ToastUtil.showTextRes(context, R.string.ar_share_err_tip, Toast.LENGTH_SHORT);
                    hideLoading();
                    if (readyListener != null) {
                        readyListener.onShareReady();
                    }
                }
            });
        } else {
            shareImageFile(picUrl, shareDialog);
        }
    }

    /**
     * isNewWatermark is true for the watermarked copy, or for the plain file when watermarking is
     * off. It is false when watermarking failed, so an unwatermarked fallback is never cached.
     */
    private void shareImageFile(String filePath, IShare.ShareDialog shareDialog) {
        if (!watermarkEnabled) {
            doShare(filePath, shareDialog, 2, true);
        } else {
            new WatermarkUtil(context, 257)
                    .addPngWatermark(filePath, new WatermarkUtil.WatermarkListener() {
                        @Override
                        public void onWatermarkAdded(File file, int type) {
                            doShare(file.getAbsolutePath(), shareDialog, 2, true);
                        }

                        @Override
                        public void onWatermarkFailed(int code) {
                            // Falls back to sharing the original file, passing false so this file
                            // is not cached.
                            doShare(filePath, shareDialog, 2, false);
                        }
                    });
        }
    }

    /**
     * Same flow as images, but the download goes through VideoLoader and the file gets an MP4
     * watermark with share type 3.
     */
    private void shareVideoByUrl(String videoUrl, IShare.ShareDialog shareDialog) {
        if (ShareUtils.isHttpUrl(videoUrl)) {
            downloadVideo(videoUrl, new VideoLoader.VideoDownloadListener() {
                @Override
                public void onVideoReady(File file) {
                    shareVideoFile(file.getAbsolutePath(), shareDialog);
                }

                @Override
                public void onVideoFailed() {
                    ToastUtil.showTextRes(context, R.string.ar_share_err_tip, Toast.LENGTH_SHORT);
                    hideLoading();
                    if (readyListener != null) {
                        readyListener.onShareReady();
                    }
                }
            });
        } else {
            shareVideoFile(videoUrl, shareDialog);
        }
    }

    private void shareVideoFile(String filePath, IShare.ShareDialog shareDialog) {
        if (!watermarkEnabled) {
            doShare(filePath, shareDialog, 3, true);
        } else {
            new WatermarkUtil(context, 258)
                    .addMp4Watermark(filePath, new WatermarkUtil.WatermarkListener() {
                        @Override
                        public void onWatermarkAdded(File file, int type) {
                            doShare(file.getAbsolutePath(), shareDialog, 3, true);
                        }

                        @Override
                        public void onWatermarkFailed(int code) {
                            doShare(filePath, shareDialog, 3, false);
                        }
                    });
        }
    }

    /**
     * GIFs download through the image loader like still images, but get the GIF watermark and
     * share type 5.
     */
    private void shareGifByUrl(String gifUrl, IShare.ShareDialog shareDialog) {
        if (ShareUtils.isHttpUrl(gifUrl)) {
            downloadImage(gifUrl, new ImageDownloadListener() {
                @Override
                public void onDownloaded(File file, ImageType type) {
                    shareGifFile(file.getAbsolutePath(), shareDialog);
                }

                @Override
                public void onFailed() {
                    ToastUtil.showTextRes(context, R.string.ar_share_err_tip, Toast.LENGTH_SHORT);
                    hideLoading();
                    if (readyListener != null) {
                        readyListener.onShareReady();
                    }
                }
            });
        } else {
            shareGifFile(gifUrl, shareDialog);
        }
    }

    private void shareGifFile(String filePath, IShare.ShareDialog shareDialog) {
        if (!watermarkEnabled) {
            doShare(filePath, shareDialog, 5, true);
        } else {
            new WatermarkUtil(context, 259)
                    .addGifWatermark(filePath, new WatermarkUtil.WatermarkListener() {
                        @Override
                        public void onWatermarkAdded(File file, int type) {
                            doShare(file.getAbsolutePath(), shareDialog, 5, true);
                        }

                        @Override
                        public void onWatermarkFailed(int code) {
                            doShare(filePath, shareDialog, 5, false);
                        }
                    });
        }
    }

    /**
     * Loading is hidden and the ready listener is called before the share dialog opens. The cache
     * write is keyed by mUrl and mType from share rather than by filePath, so the next share of
     * the same url finds this file.
     */
    private void doShare(String filePath, IShare.ShareDialog shareDialog, int type, boolean isNewWatermark) {
        ShareParam param = new ShareParam();
        param.setShareType(type);
        if (type == 5) {
            param.setGifPath(filePath);
        } else if (type == 2) {
            param.setImagePath(filePath);
        } else if (type == 3) {
            param.setVideoPath(filePath);
        }
        hideLoading();
        if (readyListener != null) {
            readyListener.onShareReady();
        }
        // The share service receives the file path and share type directly, together with the
        // fixed channel list and the statistics listener.
        ServiceLocator2.get(IShare.class).shareWithDialog(shareDialog, filePath, type, shareChannels, shareCompleteListener);
        if (isNewWatermark) {
            ARShareCacheUtils.getInstance().putCache(mUrl, filePath, mType);
        }
    }

    /**
     * Nothing is downloaded when listener is null, since the result would have nowhere to go.
     */
    private void downloadImage(String path, ImageDownloadListener listener) {
        if (listener != null) {
            ImageLoader.with(context)
                    .load(path)
                    .download(listener);
        }
    }

    private void downloadVideo(String path, VideoLoader.VideoDownloadListener listener) {
        if (listener != null) {
            VideoLoader.loadVideo(path, listener);
        }
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setShareReadyListener(ShareReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        this.watermarkEnabled = watermarkEnabled;
    }

    /**
     * Hides the view and stops its Lottie animation; does nothing when no loading view is set.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            if (loadingView instanceof LottieAnimationView) {
                ((LottieAnimationView) loadingView).cancelAnimation();
            }
        }
    }

    /**
     * Shows the view and plays its Lottie animation; does nothing when no loading view is set.
     */
    private void startLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadingView instanceof LottieAnimationView) {
                ((LottieAnimationView) loadingView).playAnimation();
            }
        }
    }

    /**
     * Signals that the helper has finished with a share attempt, whatever its outcome.
     */
    public interface ShareReadyListener {
        void onShareReady();
    }
}
