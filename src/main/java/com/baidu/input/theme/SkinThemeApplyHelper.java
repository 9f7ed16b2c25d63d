/*
 * Downloads and installs skin themes, reporting each stage to an ApplyListener whose callbacks are
 * all posted to the main looper through ApplyListenerWrapper. Each entry point builds one response
 * object, posts onStart, checks that storage is ready and then either posts onFinish with an error
 * code or starts background work whose callbacks set mErrorCode on that same response before
 * posting onFinish. A download passes its network callbacks through toUI, moves the finished file
 * from the cache path to the theme path, and then checks it with checkDownloadedTheme. An install
 * hands the theme to ThemeInstallRunner and maps its result to an error code.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.ActionLogger;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ThemeInstallRunner;

import java.io.File;
import java.io.IOException;

/**
 * 皮肤应用帮助类.使用此类提供的方法完成下载和安装操作
 */

@SuppressWarnings("WeakerAccess")
public class SkinThemeApplyHelper {

    /**
     * 应用请求基类
     */
    public static class Request {
        /**
         * The theme being handled: its token names the download cache file and its path is where
         * the downloaded file is moved.
         */
        public ThemeInfo themeInfo;
    }

    /**
     * 下载请求
     */
    public static class DownloadRequest extends Request {
        /**
         * 是否启动自动应用
         */
        public boolean applyOnFinish;
        /**
         * 是否显示下载进度
         */
        public boolean showProgress;


        public DownloadRequest(ThemeInfo themeInfo, boolean applyOnFinish, boolean showProgress) {
            this.themeInfo = themeInfo;
            this.applyOnFinish = applyOnFinish;
            this.showProgress = showProgress;
        }
    }

    /**
     * 安装请求
     */
    public static class InstallRequest extends Request {
        public InstallRequest(ThemeInfo themeInfo) {
            this.themeInfo = themeInfo;
        }
    }

    /**
     * 应用基础结果,包含应用是否成功的描述
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static class Response {
        /**
         * 错误码,0为成功
         */
        public int mErrorCode = 0;
        /**
         * Copied from the request before onStart is posted, so every callback carries the theme it
         * refers to.
         */
        public ThemeInfo themeInfo;
    }

    /**
     * 下载回调类
     */
    public static class DownloadResponse extends Response {
        /**
         * 下载进度
         */
        public int mProgress;
        /**
         * Set only when the downloader reports "false", taken from the second extra.
         */
        public String errorMessage;
    }

    /**
     * 皮肤安装回调
     */
    public static class InstallResponse extends  Response { }

    /**
     * When it is passed to startDownload or applyInstall, each callback runs on the main looper in
     * the order it was posted.
     */
    public interface ApplyListener {
        /**
         * 开始回调
         */
        void onStart(Response result);

        /**
         * 结束回调,结果见错误码
         */
        void onFinish(Response result);

        /**
         * 进度回调
         */
        void onProgress(Response result);
    }

    /**
     * Returns the wrapper only when a download really starts; otherwise it returns null after
     * posting onFinish with code 1 (storage not ready or no cache path) or 2 (no network while the
     * downloader is in use). Codes set later are 3 for missing data or a failed download, 4 for a
     * failed copy, 5 for an unusable theme file and 0 for success.
     */
    public static SkinDownloadWrapper startDownload(DownloadRequest request, ApplyListener listener) {
        final Context context = Global.getAppContext();
        // A null listener is replaced so that the wrapper always has a target.
        final ApplyListener callback = listener == null ? new EmptyListener() : listener;
        final DownloadResponse response = new DownloadResponse();

        response.themeInfo = request.themeInfo;
        // All callbacks below go through this wrapper, so the listener never runs on the network
        // callback's thread.
        final ApplyListener callback2Outer = ApplyListenerWrapper.wrap(callback, context.getMainLooper());

        // 准备开始下载
        callback2Outer.onStart(response);

        SkinDownloadWrapper wrapper = null;
        // Refreshes device state so that Global.sdcardReady is current before the check.
        SysInfo.refresh(context);
        if (!Global.sdcardReady) {
            response.mErrorCode = 1;
            callback2Outer.onFinish(response);
        } else {
            final String cachePath = buildCachePath(request);
            if (cachePath != null) {

                final SkinDownloadWrapper downloadWrapper = new SkinDownloadWrapper(new INetListener() {
                    @Override
                    public void toUI(final int message, final String[] extras) {
                        // A message with no extras ends the download with code 3, whatever the
                        // message number is.
                        if (extras == null || extras.length == 0) {
                            response.mErrorCode = 3;
                            callback2Outer.onFinish(response);
                            return;
                        }

                        // Message 40 with one extra is a progress report, and message 10 with
                        // exactly two extras is the completion report; any other message is
                        // ignored.
                        if (message != 40) {
                            if (message != 10 || extras.length != 2) return;

                            if (extras[0].equals("true")) {

                                // 下载文件成功
                                int errorCode = 0;
                                if (extras[1] != null  && request.themeInfo != null) {

                                    // extras[1] is the path of the downloaded file in the cache,
                                    // and the theme's path is its final place.
                                    final File from = new File(extras[1]);
                                    final File to = new File(request.themeInfo.path);

                                    if (from.exists()) {

                                        // 移动文件
                                        if (!from.renameTo(to)) {
                                            // renameTo can fail, for example across file systems,
                                            // so this falls back to copying and then deleting the
                                            // source; a failed copy leaves code 4.
                                            if (FileUtils.copyFile(from, to)) {
                                                from.delete();
                                            } else {
                                                errorCode = 4;
                                            }
                                        }

                                    } else {
                                        errorCode = 3;
                                    }
                                } else {
                                    errorCode = 3;
                                }

                                // 拷贝文件出错
                                if (errorCode != 0) {
                                    response.mErrorCode = errorCode;
                                    callback2Outer.onFinish(response);
                                } else {
                                    // 下载文件成功.判断
                                    checkDownloadedTheme(request, response, callback2Outer);
                                }

                            } else if (extras[0].equals("false")) {
                                // A failure keeps the downloader's text in errorMessage alongside
                                // code 3.
                                response.mErrorCode = 3;
                                response.errorMessage = extras[1];
                                callback2Outer.onFinish(response);
                            }

                        } else {
                            if (extras.length != 1) return;
                            // The single extra is the progress as a decimal string, written into
                            // the same response object each time.
                            response.mProgress = Integer.valueOf(extras[0]);
                            callback2Outer.onProgress(response);
                        }
                    }
                }, request.themeInfo, cachePath, (byte) 10);

                // Updates Global.networkType first; with no network the download still starts when
                // the wrapper doesn't use the downloader.
                NetworkStateUtils.updateNetworkStateQuick(context);
                if (Global.networkType > 0 || !downloadWrapper.getUseDownloader()) {
                    // 开始下载

                    // 缓存文件存在则先删除
                    final File cache = new File(cachePath);
                    if (cache.exists()) cache.delete();

                    downloadWrapper.setProgressEnabled(request.applyOnFinish);
                    downloadWrapper.setSkipFlag(request.showProgress);
                    downloadWrapper.connect();
                    wrapper = downloadWrapper;
                } else {
                    // 直接回调结果,网络不可用
                    response.mErrorCode = 2;
                    // This path also goes through the main-looper wrapper, so this onFinish
                    // arrives after the posted onStart.
                    callback2Outer.onFinish(response);
                }
            } else {
                response.mErrorCode = 1;
                callback2Outer.onFinish(response);
            }
        }
        return wrapper;
    }

    /**
     * The cache file is the skin_cache directory plus the theme token. Returns null without
     * storage permission; startDownload then returns null and finishes with code 1.
     */
    private static String buildCachePath(DownloadRequest request) {
        String path;
        try {
            path = FilesManager.getInstance().getSdcardPath("skin_cache/") + request.themeInfo.token;
        } catch (StoragePermissionException e) {
            path = null;
        }
        return path;
    }

    /**
     * Success needs a nonzero version code read from the file at theme.path and, after parse, a
     * status of 3 or 4. A zero version code gives code 5 without parsing, and a null theme gives
     * code 7.
     */
    private static void checkDownloadedTheme(DownloadRequest request, DownloadResponse response, ApplyListener listener) {
        final ThemeInfo theme = request.themeInfo;
        if (theme != null) {
            final int versionCode = ThemeInfo.getVersionCode(theme.path);
            if (versionCode == 0) {
                response.mErrorCode = 5;
                listener.onFinish(response);
            } else {
                // 判断皮肤压缩包是否可用
                theme.parse(theme.path, true);

                // parse updates theme.status in place, and only 3 or 4 counts as usable.
                if (theme.status == 3
                        || theme.status == 4) {
                    response.mErrorCode = 0;
                    listener.onFinish(response);
                } else {
                    response.mErrorCode = 5;
                    listener.onFinish(response);
                }
            }
        } else {
            // 找不到相关的皮肤资源
            response.mErrorCode = 7;
            listener.onFinish(response);
        }
    }


    /**
     * 安装皮肤
     * @param request 安装请求
     * @param listener 回调
     */
    public static void applyInstall(InstallRequest request, ApplyListener listener) {
        // Starts the same way as startDownload: it wraps the listener, posts onStart, refreshes
        // state and finishes with code 1 when storage isn't ready.
        final Context context = Global.getAppContext();
        final ApplyListener callback = listener == null ? new EmptyListener() : listener;

        final InstallResponse response = new InstallResponse();
        response.themeInfo = request.themeInfo;
        final ApplyListener callback2Outer = ApplyListenerWrapper.wrap(callback, context.getMainLooper());

        // 准备开始安装
        callback2Outer.onStart(response);

        SysInfo.refresh(context);
        if (!Global.sdcardReady) {
            response.mErrorCode = 1;
            callback2Outer.onFinish(response);
        } else {
            final ThemeInfo ti = request.themeInfo;

            // Counting and logging are skipped when options or theme are null, but the install
            // runner still starts.
            if (Global.option != null && ti != null) {
                // Theme types 3 and 4 are counted and logged apart from all other types.
                if (ti.themeType != 3 && ti.themeType != 4) {
                    Global.option.addCount((short) 392);
                    ActionLogger.getInstance().logAction(138);
                } else {
                    Global.option.addCount((short) 394);
                    ActionLogger.getInstance().logAction(136);
                }
            }

            // 开始安装皮肤
            new ThemeInstallRunner(new IRunListener() {
                @Override
                public void toUI(int m, int result) {
                    // Only message 101 is handled: result 1 posts code 0, result 0 posts code 6,
                    // and any other result posts no onFinish.
                    if (m == 101) {
                        if (result == 1) {
                            // 安装成功
                            response.mErrorCode = 0;
                            callback2Outer.onFinish(response);
                        } else if (result == 0) {
                            // 安装失败
                            response.mErrorCode = 6;
                            callback2Outer.onFinish(response);
                        }
                    }
                }
            }, ti, context).start();
        }

    }


    /** package */
    static final class ApplyListenerWrapper implements ApplyListener {

        /**
         * Each wrapper gets its own handler on the given looper, so its messages are handled in
         * the order they were posted.
         */
        public static ApplyListenerWrapper wrap(ApplyListener listener, Looper looper) {
            return new ApplyListenerWrapper(listener, looper);
        }

        private CallbackHandler handler;
        private ApplyListener listener;

        public ApplyListenerWrapper(ApplyListener listener, Looper looper) {
            this.listener = listener;
            handler = new CallbackHandler(this, looper);
        }

        static class CallbackHandler extends Handler {

            private ApplyListenerWrapper owner;

            CallbackHandler(ApplyListenerWrapper owner, Looper looper) {
                super(looper);
                this.owner = owner;
            }

            @Override
            public void handleMessage(Message msg) {
                // msg.obj is the varargs array built by post, and its first element is the
                // response.
                owner.dispatch(msg.what, (Object[]) msg.obj);
            }
        }


        /**
         * The message codes match post: 0 for start, 1 for finish and 2 for progress. Unknown
         * codes are ignored, and any throwable from the listener is caught here so it never
         * reaches the looper.
         */
        private void dispatch(int msg, Object[] result) {
            try {
                switch (msg) {
                    case 0: listener.onStart((Response) result[0]);    return;
                    case 1: listener.onFinish((Response) result[0]);   return;
                    case 2: listener.onProgress((Response) result[0]); return;
                }
            } catch (Throwable e) { }
        }

        private void post(int msg, Object... result) {
            // Even a post made on the main thread is queued, so onStart never runs inline inside
            // startDownload or applyInstall.
            if (listener != null) {
                handler.obtainMessage(msg, result).sendToTarget();
            }
        }

        @Override
        public void onStart(Response result) {
            post(0, result);
        }

        @Override
        public void onFinish(Response result) {
            post(1, result);
        }

        @Override
        public void onProgress(Response result) {
            post(2, result);
        }
    }

    /** package */
    static final class EmptyListener implements ApplyListener {

        /**
         * Stands in for a null listener so callers never need null checks; every callback does
         * nothing.
         */
        private EmptyListener() {
        }

        @Override
        public void onStart(Response result) {

        }

        @Override
        public void onFinish(Response result) {

        }

        @Override
        public void onProgress(Response result) {

        }
    }
}
