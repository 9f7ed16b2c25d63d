/*
 * Shares one file download among every caller that asks for an equal Request and fans its progress
 * and outcome out to each caller's listener. download() either starts a Downloader subscription
 * and records it, or appends the caller's listener to the list of a download already running. Each
 * call returns its own ISubscription, which removes only that caller's listener. When the last
 * listener is gone, the underlying download is cancelled. A success or failure callback notifies a
 * snapshot of the listeners and then forgets the request, so a later equal Request starts a fresh
 * download. Both maps are guarded by the instance lock.
 */
package com.baidu.input.emotion.data.network.download;

import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.network.retrofit.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件下载工具类
 */
public class ImeDownloadManager {

    /**
     * Keyed by Request equality, which ignores the listener field. All callers with equal requests
     * share one list here.
     */
    private Map<Request, List<DownloadListener>> requestListeners = new HashMap<>();

    /**
     * Holds the Downloader subscription for each running request so that removeListener can cancel
     * it.
     */
    private Map<Request, ISubscription> requestSubscriptions = new HashMap<>();

    /**
     * The holder class is initialised by the JVM only on first access, which creates exactly one
     * instance without explicit locking.
     */
    public static ImeDownloadManager getInstance() {
        return DownLoadManagerHolder.INSTANCE;
    }

    static class DownLoadManagerHolder {
        private static final ImeDownloadManager INSTANCE = new ImeDownloadManager();

        private DownLoadManagerHolder() {
        }
    }

    /**
     * Private so that getInstance is the only way to reach the shared maps.
     */
    private ImeDownloadManager() {
    }

    /**
     * Returns a copy taken under the lock, so callbacks can iterate outside the lock while other
     * threads add or remove listeners. A listener may also unsubscribe from inside its own
     * callback without a ConcurrentModificationException.
     */
    private synchronized List<DownloadListener> copyListeners(Request request) {
        List<DownloadListener> listeners = requestListeners.get(request);
        return listeners == null ? null : new ArrayList<>(listeners);
    }

    /**
     * Called once per returned ISubscription. If the download already finished or failed, its
     * entries are gone and this does nothing.
     */
    private synchronized void removeListener(Request request) {
        List<DownloadListener> listeners = requestListeners.get(request);
        if (listeners != null) {
            // Removes the first element equal to this request's listener, so each unsubscribe
            // takes out exactly one registration.
            listeners.remove(request.listener);

            if (listeners.size() == 0) {
                // 没有监听者时取消下载
                ISubscription subscription = requestSubscriptions.get(request);
                subscription.unsubscribe();

                // Clears both maps so that a later equal Request starts a new download instead of
                // joining the cancelled one.
                requestListeners.remove(request);
                requestSubscriptions.remove(request);
            }
        }
    }

    /**
     * Example: callers A and B pass equal Requests with listeners LA and LB. A's call creates [LA]
     * and starts the download, and B's call turns it into [LA, LB]. Progress reaches both
     * listeners. When A unsubscribes the list becomes [LB] and the download continues. When B
     * unsubscribes the list is empty, so the download is cancelled. Do not change a Request after
     * passing it here, because it is a hash map key.
     */
    public synchronized ISubscription download(final Request request) {
        List<DownloadListener> listeners = requestListeners.get(request);
        // No list means no equal download is running, so this caller starts one.
        if (listeners == null) {
            listeners = new ArrayList<>();
            listeners.add(request.listener);
            requestListeners.put(request, listeners);
            //start download
            ISubscription subscription = new Downloader.Builder()
                    .setMd5(request.md5)
                    .setProgressListener(new ProgressListener() {
                        @Override
                        public void onProgress(long current, long total, boolean done) {
                            // Progress is delivered to whatever listeners are registered at this
                            // moment.
                            List<DownloadListener> listeners = copyListeners(request);
                            if (listeners != null) {
                                for (DownloadListener downloadListener : listeners) {
                                    downloadListener.onProgress(current, total, done);
                                }
                            }
                        }
                    })
                    .setVerifyFile(request.checkMd5)
                    .setUrl(request.url)
                    .setSupportResume(request.cacheEnabled)
                    .setTargetFile(request.targetFile)
                    .build()
                    .subscribe(new Callback<Downloader.Result>() {
                        @Override
                        public void onFail(int code, String msg) {
                            // Listeners are notified before the entries are removed. A listener
                            // that starts an equal download from inside onFail therefore joins
                            // this finished entry rather than a new one.
                            List<DownloadListener> listeners = copyListeners(request);
                            if (listeners != null) {
                                for (DownloadListener downloadListener : listeners) {
                                    downloadListener.onFail(code, msg);
                                }
                            }

                            // The callbacks may run on another thread, and the maps are plain
                            // HashMaps, so removal takes the same lock as download().
                            synchronized (ImeDownloadManager.this) {
                                requestListeners.remove(request);
                                requestSubscriptions.remove(request);
                            }
                        }

                        @Override
                        public void onSuc(Downloader.Result result) {
                            // Converts the Downloader result into this class's own Result, so
                            // listeners never see the Downloader type.
                            Result r = new Result(result.isSuccess(), result.getUrl(), result.getTargetFile());

                            List<DownloadListener> listeners = copyListeners(request);
                            if (listeners != null) {
                                for (DownloadListener downloadListener : listeners) {
                                    downloadListener.onSuccess(r);
                                }
                            }

                            synchronized (ImeDownloadManager.this) {
                                requestListeners.remove(request);
                                requestSubscriptions.remove(request);
                            }
                        }
                    });
            // Stored while the lock is still held. A callback on another thread therefore cannot
            // run its synchronized removal until both maps hold the entry.
            requestSubscriptions.put(request, subscription);
        } else {
            // Joins the running download. This listener receives only events from now on, because
            // earlier progress is not replayed.
            listeners.add(request.listener);
        }

        // A separate handle per call, so one caller's unsubscribe cannot cancel the download for
        // the others.
        return new ISubscription() {
            private final AtomicBoolean cancelled = new AtomicBoolean(false);

            @Override
            public void unsubscribe() {
                // compareAndSet lets removeListener run at most once per handle. A second call
                // could otherwise remove another registration of the same listener object.
                if (cancelled.compareAndSet(false, true)) {
                    removeListener(request);
                }
            }

            @Override
            public boolean isUnsubscribed() {
                return cancelled.get();
            }
        };
    }

    /**
     * Describes a download and doubles as its identity. Every field except listener and hashCode
     * takes part in equals and hashCode.
     */
    public static class Request {
        private String url;
        /**
         * Defaults to true and is passed to setVerifyFile, so the md5 check is on unless this flag
         * is false.
         */
        private boolean checkMd5 = true;
        private boolean resumeEnabled;
        /**
         * Passed to the Downloader as setSupportResume.
         */
        private boolean cacheEnabled;
        private boolean wifiOnly;
        private boolean overwrite;
        private boolean showProgress;
        private File tempFile;
        private File targetFile;
        private DownloadListener listener;
        /**
         * hashCode() computes a fresh value whenever this is 0.
         */
        private int hashCode = 0;
        private String md5;

        public Request(String url) {
            this.url = url;
        }

        /**
         * The listener does not affect equality, so requests that differ only here share one
         * download.
         */
        public Request withListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public Request withCacheEnabled(boolean enabled) {
            this.cacheEnabled = enabled;
            return this;
        }

        public Request withTargetFile(File file) {
            this.targetFile = file;
            return this;
        }

        public Request withMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Request withShowProgress(boolean show) {
            this.showProgress = show;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Request)) {
                return false;
            }

            Request lhs = (Request) o;
            // Nullable File and String fields count as equal when both are null.
            return checkMd5 == lhs.checkMd5
                    && cacheEnabled == lhs.cacheEnabled
                    && resumeEnabled == lhs.resumeEnabled
                    && wifiOnly == lhs.wifiOnly
                    && overwrite == lhs.overwrite
                    && showProgress == lhs.showProgress
                    && (tempFile != null ? tempFile.equals(lhs.tempFile) : lhs.tempFile == null)
                    && (targetFile != null ? targetFile.equals(lhs.targetFile) : lhs.targetFile == null)
                    && (url != null ? url.equals(lhs.url) : lhs.url == null)
                    && (md5 != null ? md5.equals(lhs.md5) : lhs.md5 == null);

        }

        /**
         * Uses the same fields as equals, so equal requests hash alike. Starting from 17 with
         * checkMd5 true, the first step gives 31*17+1 = 528, and each later field is folded in as
         * 31*result plus its hash. The multiplications may overflow int, which only wraps the
         * value.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = 17;
                result = 31 * result + (checkMd5 ? 1 : 0);
                result = 31 * result + (cacheEnabled ? 1 : 0);
                result = 31 * result + (resumeEnabled ? 1 : 0);
                result = 31 * result + (wifiOnly ? 1 : 0);
                result = 31 * result + (overwrite ? 1 : 0);
                result = 31 * result + (showProgress ? 1 : 0);
                result = 31 * result + (tempFile == null ? 0 : tempFile.hashCode());
                result = 31 * result + (targetFile == null ? 0 : targetFile.hashCode());
                result = 31 * result + (url == null ? 0 : url.hashCode());
                result = 31 * result + (md5 == null ? 0 : md5.hashCode());
            }
            return result;
        }
    }

    /**
     * Callbacks arrive on whatever thread the Downloader delivers on, outside the manager's lock.
     */
    public interface DownloadListener {
        void onProgress(long current, long total, boolean done);

        void onSuccess(Result result);

        void onFail(int responseCode, String msg);
    }

    /**
     * Immutable snapshot of a finished download. Only success is exposed by a getter, while url
     * and targetFile appear only in toString.
     */
    public static class Result {
        private final boolean success;
        private final String url;
        private final File targetFile;

        Result(boolean success, String url, File targetFile) {
            this.success = success;
            this.url = url;
            this.targetFile = targetFile;
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "success=" + success +
                    ", url='" + url + '\'' +
                    ", targetFile=" + targetFile +
                    '}';
        }
    }
}
