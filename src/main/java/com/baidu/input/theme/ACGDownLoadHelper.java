/*
 * Fetches ACG resource metadata, caches it, downloads the archive it points to and unpacks that
 * archive into the ACG directory. requestInfo runs the fetch on the IO executor and stores the
 * response data in the static cachedBean. download relies on that cached file URL: it saves the
 * zip into the app cache directory, reports progress, then calls unzip and reports the outcome.
 * Listeners get code 0 with "true" or "false" for outcomes and code 40 with a percentage for
 * progress, and the static idle flag keeps a second download from starting mid-flight.
 */
package com.baidu.input.theme;

import android.text.TextUtils;

import com.baidu.ThemeStatLogger;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.bean.ACGDownLoadBean;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.Global;
import com.baidu.sapi2.base.utils.FileUtil;
import com.baidu.simeji.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ACGDownLoadHelper {

    /**
     * Written by each response with error 0, even when its data is null, and read by download.
     */
    private static ACGDownLoadBean cachedBean;

    /**
     * Mode of the last request; each requestInfo call overwrites it.
     */
    private static int mMode = 1;

    public static ACGDownLoadBean getCachedBean() {
        return cachedBean;
    }

    public static void requestInfo(int mode, final INetListener listener) {
        requestInfoAndDownload(mode, listener, false);
    }

    @SuppressWarnings("unchecked")
    private static void requestInfoAndDownload(final int mode, final INetListener listener, final boolean startDownload) {
        mMode = mode;
        ExecutorService executorService = RxUtils.getIoExecutor();
        APIWrapper.fetchAcgDownload(mMode)
                .subscribeOn(executorService).subscribe(new Callback() {

            @Override
            public void onSuc(Object obj) {
                handleResponse((BaseBean<ACGDownLoadBean>) obj);
            }

            @Override
            public void onFail(int code, String msg) {
                // A network failure logs the message and reports "false".
                ThemeStatLogger.logDeviceInfo(15, msg);
                if (listener != null) {
                    listener.toUI(0, new String[]{"false"});
                }
            }

            public void handleResponse(BaseBean<ACGDownLoadBean> responseBody) {
                if (responseBody != null) {
                    // Only error 0 counts as success; a null body or any other code falls through
                    // to the "false" report below.
                    if (responseBody.error == 0) {
                        cachedBean = responseBody.data;
                        // When the response chains into download, the listener gets no "true" here
                        // and hears from the download result instead.
                        if (startDownload) {
                            download(listener);
                        } else if (listener != null) {
                            listener.toUI(0, new String[]{"true"});
                        }
                        // A success with no file URL is still reported as "true" but is logged,
                        // and a later download stops at its own URL check.
                        if (responseBody.data == null || TextUtils.isEmpty(responseBody.data.file)) {
                            ThemeStatLogger.logDeviceInfo(15, " download url is null ");
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.toUI(0, new String[]{"false"});
                }
            }
        });
    }

    /**
     * Extracts every entry of the zip at path into the ACG directory and deletes the zip once all
     * entries are written. It returns false for an empty path or on any exception, and in that
     * case leaves the zip in place.
     */
    public static boolean unzip(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            ZipInputStream zipInputStream = null;
            FileOutputStream outputStream = null;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(path);
                zipInputStream = new ZipInputStream(inputStream);
                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String entryName = zipEntry.getName();
                    // Drops directory parts so every file lands in one folder: "res/img/a.png"
                    // becomes "a.png", and a directory entry such as "res/" becomes "", which is
                    // skipped below.
                    entryName = entryName.substring(zipEntry.getName().lastIndexOf("/") + 1);

                    if (entryName != null && !"".equals(entryName) && !entryName.startsWith(".")) {
                        File file;
                        // The entry named "skin" is stored under the data file name from
                        // GuideUtils instead of its own name.
                        if ("skin".equals(entryName)) {
                            file = new File(GuideUtils.getAcgDirPath(GuideUtils.getAcgDataFileName()));
                        } else {
                            file = new File(GuideUtils.getAcgDirPath(entryName));
                        }

                        if (!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
                            file.getParentFile().mkdir();
                        }

                        // Opening the stream creates or truncates the file, so an existing file
                        // with the same name is overwritten.
                        outputStream = new FileOutputStream(file);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // Copies the entry in 1024-byte chunks; read returns -1 at the end of the
                        // current entry, not at the end of the archive.
                        byte[] buffer = new byte[1024];
                        int ch;
                        while ((ch = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                            outputStream.write(buffer, 0, ch);
                        }

                        outputStream.flush();
                        outputStream.close();
                    }

                }

                // Reached only after every entry is written, so a failed extraction keeps the zip
                // on disk.
                result = true;
                FileUtil.deleteFile(new File(path));
            } catch (Exception e) {
                result = false;
            } finally {
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(zipInputStream);
                IOUtils.closeQuietly(inputStream);
            }
        }

        return result;
    }

    /**
     * A download may start only while it is true. It is set to false for the flight and reset on
     * both success and failure.
     */
    private static volatile AtomicBoolean idle = new AtomicBoolean(true);

    public static void download(final INetListener listener) {
        // Needs an earlier successful requestInfo. Without a cached URL it logs whether the
        // resources are missing and returns without calling the listener.
        if (cachedBean == null || TextUtils.isEmpty(cachedBean.file)) {
            ThemeStatLogger.logDeviceInfo(15, " download url is null,  hasDownload = " + GuideUtils.isAcgResourceMissing());
            return;
        }
        // While a download is running, further calls return without notifying their listener.
        if (idle.get()) {
            idle.set(false);

            // Every download writes to the same fixed path in the cache directory, replacing the
            // previous archive.
            final File targetFile = new File(Global.getAppContext().getCacheDir().getAbsolutePath() + "/acgfile.zip");
            Downloader.Builder builder = new Downloader.Builder()
                    .setUrl(cachedBean.file)
                    .setTargetFile(targetFile);
            builder.setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(long current, long total, boolean done) {
                    // Percentage from byte counts: 512 of 2048 gives 512 × 100 / 2048 = 25.
                    int percent = (int) (current * 100 / total);
                    if (listener != null) {
                        listener.toUI(40, new String[]{Integer.toString(percent)});
                    }
                }
            });

            builder.build()
                    .subscribe(new Callback<Downloader.Result>() {
                        @Override
                        public void onFail(int code, String msg) {
                            // Resets the flag and deletes the partial file before reporting
                            // "false", so a new download can start.
                            idle.set(true);
                            FileUtils.delete(targetFile);
                            if (listener != null) {
                                listener.toUI(0, new String[]{"false"});
                            }
                        }

                        @Override
                        public void onSuc(Downloader.Result result) {
                            idle.set(true);
                            if (result != null && result.isSuccess()) {
                                // The listener's answer is the unzip result, so a completed
                                // download that fails to unpack still reports "false".
                                boolean unzipResult = unzip(result.getTargetFile().getAbsolutePath());
                                if (listener != null) {
                                    listener.toUI(0, new String[]{unzipResult != false ? "true" : "false"});
                                }
                            }
                        }
                    });
        }
    }
}
