/*
 * Fetches a video into a local .mp4 file and hands that file to a VideoDownloadListener, checking
 * write-storage permission first and requesting it when missing. The URL path names the file by
 * the URL's hash under the ar_emoji storage directory and returns an existing file at once. It
 * also keeps a static pending list so one URL is not downloaded twice at the same time. A second
 * path, reached after a permission callback, names the file by an id under cachePath. Downloads
 * run through APIWrapper, and results are posted with RxUtils.getMainExecutor().
 */
package com.baidu.input.emotion.util;

import android.Manifest;
import android.text.TextUtils;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.mpermissions.StoragePermissionException;

import java.io.File;
import java.util.LinkedList;

public class VideoLoader {



    public interface VideoDownloadListener {
        void onVideoReady(File videoFile);
        void onVideoFailed();
    }

    /**
     * Set from getCacheDirectory before either download path runs; the id path builds file names
     * from it directly.
     */
    private static String cachePath = null;
    /**
     * URLs whose download is in flight; an entry is removed when its download succeeds or fails.
     */
    private static LinkedList<String> pendingUrls = new LinkedList<>();

    public static void loadVideo(String videoUrl, VideoDownloadListener listener) {
        boolean preOldOs = PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (preOldOs) {
            cachePath = getCacheDirectory();
            // downloadVideoByUrl does not read cachePath, but a null result still ends the request
            // with onVideoFailed. This path needs a non-null listener.
            if (cachePath == null) {
                listener.onVideoFailed();
                return;
            }
            downloadVideoByUrl(videoUrl, listener);//Web文件下载
        } else {
            requestPermissionAndLoad(videoUrl, listener);
        }
    }

    private static void requestPermissionAndLoad(String videoUrl, VideoDownloadListener listener) {
        PermissionManager.getInstance().requestPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                2,
                (results, requestCode) -> {
                    boolean afterOldOs = PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (afterOldOs) {
                        cachePath = getCacheDirectory();
                        if (cachePath == null) {
                            listener.onVideoFailed();
                            return;
                        }
                        downloadVideoByUrl(videoUrl, listener);
                    }
                },
                true);
    }

    /**
     * An empty or null URL returns with no listener call.
     */
    private static void downloadVideoByUrl(String videoUrl, VideoDownloadListener listener) {
        if (!TextUtils.isEmpty(videoUrl)) {
            File file = FilesManager.getInstance().getStorageDir("/ar_emoji/");
            if (!file.exists()) {
                file.mkdir();
            }
            String path = file.getAbsolutePath();
            // The name is the URL's String.hashCode, so a hash of -42 gives -42.mp4, and URLs with
            // equal hashes share one file.
            String targetPath = path + File.separator + videoUrl.hashCode() + ".mp4";
            File targetFile = new File(targetPath);
            // An existing file is reported synchronously on the caller's thread.
            if (targetFile.exists()) {
                if (listener != null) {
                    listener.onVideoReady(targetFile);
                }
            } else {
                // A URL that is already pending starts no new download, and this caller's listener
                // is never notified.
                if (!markPending(videoUrl)) {
                    APIWrapper.downloadFileToPath(videoUrl, targetPath).subscribe(new Callback() {
                        @Override
                        public void onSuc(Object o) {
                            onDownloadComplete((Boolean) o);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // Removing the URL on both outcomes lets a later call retry.
                            pendingUrls.remove(videoUrl);
                            if (listener != null) {
                                RxUtils.getMainExecutor().execute(listener::onVideoFailed);
                            }
                        }

                        public void onDownloadComplete(Boolean success) {
                            pendingUrls.remove(videoUrl);
                            if (listener != null) {
                                RxUtils.getMainExecutor().execute(() -> listener.onVideoReady(new File(targetPath)));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null when getSdcardPath throws StoragePermissionException, which is logged only when
     * Macro.DEBUG is set, or when it returns null. Otherwise it makes sure the directory exists.
     */
    private static String getCacheDirectory() {
        String path = null;
        try {
            path = FilesManager.getInstance().getSdcardPath("/ar_emoji/");
        } catch (StoragePermissionException e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
        }
        if (path != null) {
            File directory = new File(path);

            if (!directory.exists()) {
                directory.mkdirs();
            }
        }
        return path;
    }

    //判断是否加入downloading列表中，如没有，加入到此列表
    private static boolean markPending(String videoUrl) {
        // Returns true when the URL was already listed; in that case nothing is added and the
        // caller skips the download.
        boolean noPending = false;
        if (pendingUrls.contains(videoUrl)) {
            noPending = true;
        } else {
            pendingUrls.add(videoUrl);
        }
        return noPending;
    }

    /**
     * Permission callback for the download by id. results and requestCode are not used.
     */
    final static void loadVideoAfterPermission(VideoDownloadListener listener, String videoUrl, long videoId, boolean[] results, int requestCode) {
        // Same re-check as requestPermissionAndLoad, but it continues with downloadVideoById.
        boolean afterOldOs = PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (afterOldOs) {
            cachePath = getCacheDirectory();
            if (cachePath == null) {
                listener.onVideoFailed();
                return;
            }
            downloadVideoById(videoUrl, videoId, listener);
        }
    }

    private static void downloadVideoById(String videoUrl, long emojiId, VideoDownloadListener listener) {
        if (!TextUtils.isEmpty(videoUrl)) {
            // The id is appended straight to cachePath, so id 7 gives cachePath + "7.mp4". No
            // pending list is kept here, so repeated calls may start parallel downloads of the
            // same file.
            String targetPath = cachePath + String.valueOf(emojiId) + ".mp4";
            File targetFile = new File(targetPath);
            if (targetFile.exists()) {
                if (listener != null) {
                    listener.onVideoReady(targetFile);
                }
            } else {
                APIWrapper.downloadFileToPath(videoUrl, targetPath).subscribe(new Callback() {
                    @Override
                    public void onSuc(Object o) {
                        onDownloadComplete((Boolean) o);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (listener != null) {
                            RxUtils.getMainExecutor().execute(listener::onVideoFailed);
                        }
                    }

                    public void onDownloadComplete(Boolean success) {
                        if (listener != null) {
                            RxUtils.getMainExecutor().execute(() -> listener.onVideoReady(new File(targetPath)));
                        }
                    }
                });
            }
        }
    }
}
