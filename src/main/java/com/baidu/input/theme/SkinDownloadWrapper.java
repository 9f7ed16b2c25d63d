/*
 * Delivers a theme file to savePath, either by copying it out of the app's assets on a background
 * thread or by a resumable network download, and reports progress and the final result to the
 * wrapped listener. Before downloading, it queues a request for touch-area correction data; each
 * queued request adds one count to a latch, and the final result (message 10) waits on that latch.
 * The result therefore reaches the listener only after the touch-area step has counted down. A
 * touch-area response may start a second download whose outcome returns through toUI as message
 * 73, which copies the file into place and releases its count. cancel acts on whichever of the two
 * paths is in use.
 */
package com.baidu.input.theme;

import android.content.res.AssetManager;
import android.os.Looper;

import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class SkinDownloadWrapper implements INetListener {

    private INetListener listener;
    private ThemeInfo theme;
    private String savePath;

    /**
     * Read only in startDownload, so it has to be set before connect for download progress to be
     * reported.
     */
    private boolean progressEnabled;
    /**
     * Chosen in the constructor by isWrapperAllowed and switched to true when a failed asset copy
     * falls back to the network.
     */
    private boolean useDownloader;
    /**
     * Written by cancel on the caller's thread and read by the copying thread, hence volatile;
     * once set, the copy loop stops and the reported success is its negation.
     */
    private volatile boolean signal;
    /**
     * Message id of the final result on the assets path; results from the network path are sent as
     * 10 instead.
     */
    private byte messageId;

    /**
     * 从assets拷贝而不使用{@link Downloader}下载的theme集合
     * */
    private static final String[] excludedTokens = new String[] {

    };

    /**
     * Temporary target of the touch-area config download; when null, no touch-area request is
     * queued.
     */
    private String touchAreaPath;
    /**
     * Sent as 0 with the request, then set from the server's hot_area_version and stored as
     * updateTime once the config is saved.
     */
    private long hotAreaVersion;
    /**
     * One count per queued touch-area request; created only when at least one request exists, and
     * awaited by toUI(10).
     */
    private CountDownLatch mLatch;
    private List<IReactiveCall<ResponseBody>> pendingCalls;
    /**
     * Handle of the main download; progress callbacks are dropped while it is null or after it has
     * been unsubscribed.
     */
    private ISubscription downloadSubscription;

    private boolean skipFlag;

    public void setSkipFlag(boolean skipFlag) {
        this.skipFlag = skipFlag;
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    public SkinDownloadWrapper(INetListener listener, ThemeInfo theme, String savePath, byte messageId) {
        this.listener = listener;
        this.theme = theme;
        this.savePath = savePath;
        this.useDownloader = isWrapperAllowed(theme);
        this.messageId = messageId;
    }

    public boolean getUseDownloader() {
        return useDownloader;
    }

    /**
     * @param theme theme
     * @return true-使用Downloader下载; false-从assets拷贝
     */
    public static boolean isWrapperAllowed(ThemeInfo theme) {
        // With the WRAPPER_SWITCH resource false every theme goes through the Downloader;
        // otherwise a theme whose token is listed in excludedTokens is copied from assets unless
        // its status is 4.
        if (!Global.getAppContext().getResources().getBoolean(R.bool.WRAPPER_SWITCH)) {
            return true;
        }
        for (String token : SkinDownloadWrapper.excludedTokens) {
            if (token.equals(theme.token) && theme.status != 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * The asset copy runs on a new thread and reports from that thread, so the listener can be
     * called off the main thread.
     */
    public void connect() {
        if (this.useDownloader) {
            startDownload();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadFromAssets();
                        // A copy stopped by cancel(true) still reaches this line and reports
                        // false, because the flag is sent negated.
                        listener.toUI(messageId,
                                new String[]{String.valueOf(!signal), savePath});
                    } catch (IOException e) {
                        // 从assets拷贝失败时改用Downloader下载
                        if (Global.downloadMode != 0) {
                            // Falls back to the network only when Global.downloadMode is non-zero;
                            // after that, cancel works on the download subscription instead of
                            // signal.
                            startDownload();
                            useDownloader = true;
                        } else {
                            listener.toUI(messageId,
                                    new String[]{String.valueOf(false), savePath});
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Copies theme/ followed by the token from assets in 1 KB chunks, sending message 40 with a
     * percentage after each chunk; a read-only or directory destination is rejected before
     * anything is written, and the IOException lets connect fall back.
     */
    private void downloadFromAssets() throws IOException {
        File file = new File(savePath);
        if (file.exists() && !file.canWrite()) {
            throw new IOException("Destination '" + file + "' exists but is read-only");
        }
        if (file.exists() && file.isDirectory()) {
            throw new IOException("Destination '" + file + "' exists but is directory");
        }

        FileOutputStream os = null;
        InputStream is = null;
        try {
            byte[] buf = new byte[1024];
            AssetManager am = Global.getAppContext().getAssets();
            is = am.open(this.getAssetPath());
            os = new FileOutputStream(file);
            // available() is taken as the total size: after three 1024-byte chunks of 10240 bytes,
            // 3072 * 100 / 10240 gives 30; the value is capped at 100 in case more bytes arrive
            // than available() reported.
            long max = is.available();
            int len = 0;
            int sum = 0;
            // Ends at end of stream or after the chunk during which signal was seen set.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
                sum = sum + len;
                long progress = sum * 100 / max;
                if (listener != null) {
                    this.listener.toUI(40,
                            new String[]{Integer.toString(progress > 100 ? 100 : (int) progress)});
                }
                if (signal) {
                    break;
                }
            }
        } finally {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * The touch-area request is prepared first so that the latch exists before the main download
     * can finish and reach toUI(10).
     */
    private void startDownload() {
        // 准备下载触点修正配置文件
        prepareTouchAreaRequest();

        // With no queued calls mLatch is not created here, and toUI(10) then waits only if a latch
        // already exists.
        final int requestCount = (pendingCalls == null ? 0 : pendingCalls.size());
        if (requestCount > 0) {
            mLatch = new CountDownLatch(requestCount);
        }
        // 并发请求
        if (pendingCalls != null) {
            for (IReactiveCall<ResponseBody> reqCall : pendingCalls) {
                if (reqCall != null) {
                    // Each call runs on the shared RxUtils scheduler; a failure hands its message
                    // to releaseLatch, and a success goes to parseTouchAreaConfig, which either
                    // releases the count itself or starts a config download whose message 73
                    // releases it later.
                    reqCall.subscribeOn(RxUtils.getScheduler()).enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onFail(int code, String message) {
                            releaseLatch(message);
                        }

                        @Override
                        public void onSuc(ResponseBody body) {
                            byte[] bytes = null;
                            try {
                                // A failed read leaves bytes null, which parseTouchAreaConfig
                                // treats as an empty response.
                                bytes = body.bytes();
                            } catch (IOException ignored) {
                            }
                            parseTouchAreaConfig(bytes);
                        }
                    });
                }
            }
        }

        final File resultFile = new File(this.savePath);
        Downloader.Builder builder = new Downloader.Builder()
                .setSupportResume(true)
                .setUrl(this.theme.url)
                .setTargetFile(resultFile);
        if (progressEnabled) {
            builder.setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(long progress, long max, boolean done) {
                    if (downloadSubscription == null || downloadSubscription.isUnsubscribed()) {
                        return;
                    }
                    // Percentage from byte counts, e.g. 512 of 2048 gives 25.
                    long progressLong = (long) ((progress * 1.0 / max) * 100);
                    if (listener != null) {
                        listener.toUI(40,
                                new String[]{Long.toString(progressLong)});
                    }
                }
            });
        }
        // Both outcomes become message 10: on failure the second element is the error code, on
        // success it is savePath, with the first element taken from result.isSuccess().
        downloadSubscription = builder.build()
                .subscribe(new Callback<Downloader.Result>() {
                    @Override
                    public void onFail(int code, String message) {
                        toUIOffMainThread(new String[]{
                                String.valueOf(false), String.valueOf(code)
                        });
                    }

                    @Override
                    public void onSuc(Downloader.Result result) {
                        toUIOffMainThread(new String[]{
                                result.isSuccess() ? String.valueOf(true) : String.valueOf(false),
                                SkinDownloadWrapper.this.savePath
                        });
                    }
                });
    }

    /**
     * toUI(10) blocks on the latch, so a result arriving on the main thread is moved to the
     * scheduler rather than blocking the UI.
     */
    private void toUIOffMainThread(final String[] strArr) {
        // Compares loopers to detect the main thread; on any other thread toUI runs directly and
        // may block that thread until the latch opens.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            RxUtils.getScheduler().submit(new Runnable() {
                @Override
                public void run() {
                    toUI(10, strArr);
                }
            });
        } else {
            toUI(10, strArr);
        }
    }

    /**
     * With touch_area_url present, deletes the old temporary file and downloads the new one,
     * reporting through message 73; otherwise it records wont_update if given. logMsg stays null
     * only when a config download was started, so the final releaseLatch counts down in every
     * other case, including unreadable JSON.
     */
    private void parseTouchAreaConfig(byte[] bytes) {
        String logMsg = null;
        JSONObject obj = null;
        if (bytes == null || bytes.length <= 0) {
            logMsg = "no response data from server!";
        } else {
            try {
                obj = new JSONObject(new String(bytes, 0, bytes.length, "UTF-8"));
            } catch (Exception e) {
                logMsg = "parse Json error!";
            }
            if (obj != null) {
                // The null fallback turns a missing key into null, which selects the no-update
                // branch.
                String touchAreaUrl = obj.optString("touch_area_url", null);
                if (touchAreaUrl != null) {
                    hotAreaVersion = obj.optLong("hot_area_version");
                    // 下载新配置文件之前先删除原有配置文件
                    FileUtils.delete(new File(touchAreaPath));
                    // 下载配置文件
                    new Downloader.Builder()
                            .setUrl(touchAreaUrl)
                            .setSupportResume(true)
                            .setTargetFile(new File(touchAreaPath))
                            .build()
                            .subscribe(new Callback<Downloader.Result>() {
                                @Override
                                public void onFail(int code, String message) {
                                    SkinDownloadWrapper.this.toUI(73, new String[]{
                                            String.valueOf(false), touchAreaPath
                                    });
                                }

                                @Override
                                public void onSuc(Downloader.Result result) {
                                    if (result.isSuccess()) {
                                        SkinDownloadWrapper.this.toUI(73, new String[]{
                                                String.valueOf(true), touchAreaPath
                                        });
                                    } else {
                                        SkinDownloadWrapper.this.toUI(73, new String[]{
                                                String.valueOf(false), touchAreaPath
                                        });
                                    }
                                }
                            });
                } else {
                    if (obj.has("wont_update")) {
                        // Any positive wont_update turns off further checks for this token; zero
                        // or a negative value turns them on.
                        int wontUpdate = (obj.optInt("wont_update") > 0 ? 1 : 0);
                        SkinTouchAreaCorrector.getInstance()
                                .setCheckEnabled(theme.token, wontUpdate == 0);
                        logMsg = "request success but no server will maintain newer version, dont update!";
                    } else {
                        logMsg = "request success but no update!";
                    }
                }
            }
        }
        releaseLatch(logMsg);
    }

    /**
     * Queues at most one request per call, always sent with version 0; when the corrector gives no
     * temporary path for the token, nothing is queued.
     */
    private void prepareTouchAreaRequest() {
        // 1. 得到所下载的触点修正配置文件的存储路径
        touchAreaPath = SkinTouchAreaCorrector.getInstance().
                getTempFilePath(theme.token);
        if (touchAreaPath != null) {
            // 2. 得到请求参数并进行数据请求
            hotAreaVersion = 0;
            IReactiveCall<ResponseBody> reqCall = APIWrapper.fetchMixed(
                    theme.token, SkinTouchAreaUtil.getVersionCode((byte) 4),
                    SkinTouchAreaUtil.getScreenDiagonalInches(), hotAreaVersion
            );
            if (pendingCalls == null) {
                pendingCalls = new ArrayList<>();
            }
            pendingCalls.add(reqCall);
        }
    }

    /**
     * Sits between the downloads and the real listener: message 73 completes the touch-area step,
     * message 10 waits for it, and every other message is passed through unchanged.
     */
    @Override
    public void toUI(int msgId, String[] strArr) {
        switch (msgId) {
            case 73:
                if (strArr == null || strArr.length < 2) {
                    releaseLatch("TouchAreaUpdateRequest error: " +
                            "downloadReq started but unexpected error!");
                    break;
                }
                String successState = String.valueOf(false);
                // A false result releases the count here, while success releases it inside
                // saveTouchAreaResponse; either way message 73 is then forwarded.
                if (successState.equals(strArr[0])) {
                    releaseLatch("TouchAreaUpdateRequest error: " +
                            "downloadReq started but error during download!");
                } else {
                    SkinTouchAreaUtil.TouchAreaUpdateResponse response =
                            new SkinTouchAreaUtil.TouchAreaUpdateResponse();
                    response.token = theme.token;
                    // Holds the local temporary file path from strArr[1], not a network address.
                    response.downloadUrl = strArr[1];
                    response.updateTime = hotAreaVersion;
                    saveTouchAreaResponse(response);
                }
                if (listener != null) {
                    listener.toUI(msgId, strArr);
                }
                break;
            case 10:
                try {
                    if (mLatch != null) {
                        // Holds the final result until every touch-area request has counted down;
                        // an interrupt ends the wait and the result is forwarded anyway.
                        mLatch.await();
                    }
                } catch (InterruptedException ignored) {
                }
                if (listener != null) {
                    listener.toUI(msgId, strArr);
                }
                break;
            default:
                if (listener != null) {
                    listener.toUI(msgId, strArr);
                }
                break;
        }
    }

    private String getAssetPath() {
        return "theme/" + this.theme.token;
    }

    /**
     * On the assets path it only stores the flag, which the copy loop checks after each chunk, and
     * cancel(false) clears it again. On the download path only cancel(true) unsubscribes the main
     * download, and the pending list is emptied in either case; this does not reach calls that
     * startDownload has already enqueued.
     */
    public void cancel(boolean isDownloadSkipSuc) {
        if (!this.useDownloader) {
            this.signal = isDownloadSkipSuc;
        } else {
            if (downloadSubscription != null) {
                if (isDownloadSkipSuc) {
                    downloadSubscription.unsubscribe();
                }
            }
            if (pendingCalls != null) {
                pendingCalls.clear();
            }
        }
    }

    /**
     * Counts down only when a message is given; callers pass null when a config download has been
     * started and will release the count through message 73.
     */
    private void releaseLatch(String logMsg) {
        if (logMsg != null) {
            mLatch.countDown();
        }
    }

    /**
     * Copies the temporary file to the token's permanent touch-area path and then deletes the
     * temporary file; a copy failure is ignored, and the latch is counted down either way so the
     * final result is not held back.
     */
    private void saveTouchAreaResponse(SkinTouchAreaUtil.TouchAreaUpdateResponse response) {
        if (response != null) {
            if (response.downloadUrl != null) {
                // 将所下载成功的配置文件移动到具体存储路径
                String swapPath = SkinTouchAreaCorrector.getInstance()
                        .getSkinTouchAreaPath(response.token);
                try {
                    FileUtils.copyFile(response.downloadUrl, swapPath);
                } catch (IOException ignored) {
                } finally {
                    // 删除所下载的临时文件
                    FileUtils.delete(new File(response.downloadUrl));
                }
            }
        }
        mLatch.countDown();
    }

}
