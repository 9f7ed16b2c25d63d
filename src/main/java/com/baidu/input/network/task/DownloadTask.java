/*
 * Downloads one URL to a file through Downloader, with optional size and MD5 checks, resume, and
 * up to five attempts. withParam validates the parameters. start then reuses a complete file or
 * clears a bad one, and retryDownload builds and subscribes a fresh Downloader. Downloader
 * callbacks are funneled into toUI as message 73 for a finished attempt or 40 for progress. There
 * the task moves a temp file into place, retries a short file, reports progress, or calls finish
 * with the verified result.
 */
package com.baidu.input.network.task;

import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.io.IOException;

public class DownloadTask extends AbsReqTask implements INetListener {

    public static class DownloadParam {
        public String url;
        public String path;
        public String md5;
        public int    size;
        public boolean verifyChecksum; // if value true , should be set or calculate md5, size exactly
        public boolean downloadToTemp;
        private boolean valid;
        public boolean enabled;
        public String title;
        public String label;
        public boolean showProgress;

        public DownloadParam() {

        }

        public DownloadParam(String url, String path) {
            this.url = url;
            this.path = path;
        }

        public DownloadParam(String url, String path, String md5, int size) {
            this.url = url;
            this.path = path;
            this.md5 = md5;
            this.size = size;
        }

        public DownloadParam(String url, String path, boolean showProgress) {
            this.url = url;
            this.path = path;
            this.showProgress = showProgress;
        }
    }

    private DownloadParam param;
    private String mPath;
    private Downloader downloader;
    /**
     * Fail code of the last attempt, mapped by RetrofitRequestCommand.mapFailCode; it is reset to
     * 0 on any completed response.
     */
    private int fail = 0;
    /**
     * Percent already on disk when the current attempt began; progress reports are scaled from
     * this value up to 100.
     */
    private int startProgress;
    private int retryCount;
    private ISubscription subscription;

    public DownloadTask withParam(DownloadParam param) {
        this.param = param;
        refreshValid();
        return this;
    }

    public DownloadParam getParam() {
        return param;
    }

    /**
     * valid needs a non-null url and path. verifyChecksum turns on by itself when size is positive
     * and md5 is set. This runs only in withParam, so fields changed later are not rechecked.
     */
    private void refreshValid() {
        if (param != null) {
            param.valid = param != null && param.url != null && param.path != null;
            if (!param.verifyChecksum) {
                param.verifyChecksum = param.size > 0 && param.md5 != null;
            }
        }
    }

    @Override
    public boolean isValid() {
        return param != null && param.valid;
    }

    @Override
    public void start() {
        if (param == null || !param.valid) {
            finish(false);
            return;
        }
        if (param.downloadToTemp) {
            mPath = FilesManager.getInstance().getSdcardPath("/.download/") + getTag();
        } else {
            mPath = param.path;
        }
        // Parent folders are created before any size check or download writes to mPath.
        File dir = new File(mPath);
        File parentDir = dir.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        // A file that already matches size and MD5 finishes as success without a request. A file
        // at least as long as size is deleted, while a shorter one stays for resume.
        if (param.verifyChecksum && param.size > 0) {
            if (dir.length() == param.size && verifyMd5(dir, param.md5)) {
                toUI(73, new String[]{"true", mPath});
                return;
            } else {
                if (dir.length() >= param.size) {
                    dir.delete();
                }
            }
        }

        // retryDownload must run before the notifications, because it computes startProgress from
        // the partial file.
        this.retryCount = 0;
        retryDownload();
        notifyStarted();
        notifyProgress(startProgress);
    }

    @Override
    public void toUI(final int message, String[] object) {
        if (object == null || object.length == 0) {
            finish(false);
            return;
        }
        switch (message) {
        // download finished: {"true"/"false", path}
        case 73:
            File f = new File(object[1]);
            boolean succeeded = "true".equals(object[0]);
            // A temp download is moved to param.path by rename, falling back to copy and delete. A
            // failed copy turns the result into failure, and the checks below run against the
            // target file.
            if (succeeded && param.downloadToTemp) {
                File targetFile = new File(param.path);
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
                if (f.exists()) {
                    if (!f.renameTo(targetFile)) {
                        try {
                            FileUtils.copyFileOrDirectory(f, targetFile);
                            f.delete();
                        } catch (IOException e) {
                            succeeded = false;
                        }
                    }
                }
                f = targetFile;
            }
            // A file shorter than the expected size starts another attempt, which counts toward
            // the five-attempt cap.
            if (param.verifyChecksum && f.length() < param.size) {
                retryDownload();
                return;
            }
            // Example: size 1000, a 1000-byte file, a reported "true" and md5 null give success; a
            // size of 0 skips the length check.
            succeeded = (param.size == 0 || f.length() == param.size)
                    && succeeded
                    && verifyMd5(f, param.md5);
            finish(succeeded);
            break;
        // download progress in percent
        case 40:
            // Under checksum mode, "-1" drops the partial file and retries from zero.
            if (param.verifyChecksum && "-1".equals(object[0])) {
                new File(mPath).delete();
                retryDownload();
            } else {
                try {
                    float p = Float.parseFloat(object[0]);
                    int maxRange = 100;
                    // Example: startProgress 40 and p 50 notify 40 + 60*50/100 = 70.
                    notifyProgress(startProgress + (int) ((maxRange - startProgress) * p / 100f));
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
            break;
        }
    }

    /**
     * Each call is one attempt, and the sixth call finishes with failure. The previous
     * subscription is cancelled before a new Downloader is subscribed.
     */
    private void retryDownload() {
        if (retryCount >= 5) {
            finish(false);
            return;
        }
        stop();
        if (param.verifyChecksum && param.size > 0) {
            // Example: 250 of 1000 bytes on disk gives 25; the multiplication is done in long.
            startProgress = (int) (new File(mPath).length() * 100L / param.size);
        } else {
            startProgress = 0;
        }
        retryCount++;
        Downloader.Builder builder = new Downloader.Builder();
        builder.setUrl(param.url)
               .setTargetFile(new File(mPath))
               .setSupportResume(param.verifyChecksum);
        builder.setHasExtraHeader(true)
                .setProgressListener(new ProgressListener() {

                    @Override
                    public void onProgress(long read, long total, boolean done) {
                        // Progress is forwarded only while the current subscription is active, so
                        // callbacks arriving after stop are dropped.
                        if (subscription != null && !subscription.isUnsubscribed()) {
                            toUI(40, new String[]{
                                    String.valueOf((int) (read * 1.0 / total * 100.0))
                            });
                        }
                    }
                });
        downloader = builder
               .setVerifyFile(param.showProgress)
               .build();
        subscription = downloader.subscribe(new Callback<Downloader.Result>() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                fail = RetrofitRequestCommand.mapFailCode(errorCode);
                toUI(73, new String[]{"false", mPath});
            }

            @Override
            public void onSuc(Downloader.Result result) {
                fail = 0;
                toUI(73, new String[]{result.isSuccess() ? "true" : "false", mPath});
            }
        });
    }

    /**
     * A null file fails and a null md5 passes; otherwise the file's MD5, as hex, is compared
     * case-insensitively.
     */
    public static boolean verifyMd5(File file, String md5) {
        if (file == null) {
            return false;
        }
        if (md5 == null) {
            return true;
        }
        String calcMd5 = SysInfo.toHex(SysInfo.md5Bytes(file));
        return md5.equalsIgnoreCase(calcMd5);
    }

    @Override
    public void stop() {
        // Only cancels the subscription; it neither calls finish nor notifies the listener.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public int getFailCode() {
        return this.fail;
    }
}
