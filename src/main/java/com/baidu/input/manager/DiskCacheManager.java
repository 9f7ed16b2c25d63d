/*
 * Keeps a size-limited disk cache of downloaded files and serves them to asynchronous callers.
 * Opening, flushing and closing the cache run as numbered tasks on one single-threaded disk
 * executor, which also answers contains queries, while get and loadWithExpire run on a pool of
 * three threads. Loads of the same key share one DiskCacheGetRunner held in pendingGets until it
 * completes, so one fetch answers every handler attached in the meantime. The getter from
 * DiskCacheParams fills a cache editor's file, by default through a blocking download, and
 * handleGet waits on lock until openCache clears the initializing flag. Handlers can be wrapped so
 * that they receive results on a chosen Looper.
 */
package com.baidu.input.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.Downloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DiskCacheManager {
    /**
     * Stands in for a null handler, so runners and the contains path can call handlers without
     * null checks.
     */
    private static final EmptyResponseHandler EMPTY_HANDLER = new EmptyResponseHandler();
    /**
     * Guards diskCache and initializing; threads in handleGet wait on it until openCache calls
     * notifyAll.
     */
    private final Object lock = new Object();
    private DiskCacheParams params;
    private ExecutorService getExecutor;
    private ExecutorService diskExecutor;
    /**
     * Maps a request key to the runner currently fetching it, so concurrent loads of one key join
     * a single fetch. Entries are removed in complete.
     */
    private WeakHashMap<String, DiskCacheGetRunner> pendingGets;
    private DiskLruCache diskCache;
    /**
     * Starts true so that any get issued before the open task finishes waits instead of seeing a
     * null cache.
     */
    private boolean initializing = true;

    public DiskCacheManager(DiskCacheParams params) {
        this.params = params;
        // Each get thread can block for a whole fetch, so at most three fetches proceed at once
        // and further loads queue.
        getExecutor = Executors.newFixedThreadPool(3);
        // One thread runs the open, flush, close and delete tasks and contains queries in
        // submission order, so the open task queued in the constructor runs before any later
        // contains query.
        diskExecutor = Executors.newSingleThreadExecutor();
        pendingGets = new WeakHashMap<>();

        // Task codes: 1 = open, 2 = flush, 3 = close, 4 = delete
        postTask(1);
    }

    private void postTask(Object... args) {
        try {
            // Once close has shut diskExecutor down, the task is rejected and silently dropped.
            new DiskCacheAsyncTask().executeOnExecutor(diskExecutor, args);
        } catch (RejectedExecutionException e) {
        }
    }

    private void openCache() {
        synchronized (lock) {
            // Reopening is skipped while a live cache is held, so a repeated open task does
            // nothing.
            if (diskCache == null || diskCache.isClosed()) {
                final File dir = params.directory;

                try {
                    FileUtils.ensureDir(dir);

                    final long available = availableSpace(dir);
                    // The cache opens only when free space exceeds maxSize. With the default
                    // 52,428,800-byte limit, at least 52,428,801 usable bytes are needed.
                    // Otherwise diskCache stays null and later gets complete with an
                    // IllegalStateException.
                    if (available > params.maxSize) {
                        diskCache = DiskLruCache.open(dir, 1, 1,
                                params.maxSize, params.maxCount);
                    }
                } catch (IOException e) {
                    // Discards a half-opened cache so that later calls see null rather than a
                    // broken instance.
                    IOUtils.closeQuietly(diskCache);
                    diskCache = null;
                }
            }
            // Cleared even when opening failed, so waiting gets wake up and report the null cache
            // instead of blocking forever.
            initializing = false;
            lock.notifyAll();
        }
    }

    private void flushCache() {
        synchronized (lock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    diskCache.flush();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void closeCache() {
        synchronized (lock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    // diskCache is cleared only on a successful close; if close throws, the
                    // reference is kept.
                    diskCache.close();
                    diskCache = null;
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void deleteCache() {
        synchronized (lock) {
            // Raised before deleting so that gets starting now wait for the reopen below.
            initializing = true;
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    diskCache.delete();
                } catch (IOException ignored) {
                }
                diskCache = null;
                // Runs while lock is still held; synchronized is reentrant, so openCache proceeds
                // here and clears initializing again.
                openCache();
            }
        }
    }

    private void handleContain(DiskCacheRequest request, IDiskCacheResponseHandler handler) {
        synchronized (lock) {
            // A query that arrives while the cache is being set up gets a null file at once rather
            // than waiting.
            if (initializing) {
                handler.onResult(request, DiskCacheResult.of(null));
                return;
            }
        }

        try {
            if (diskCache == null) {
                throw new IllegalStateException("DiskLruCache is null");
            }
            // Only value index 0 is ever read or written, which matches the single value per entry
            // passed to open.
            File file = diskCache.getFile(request.key, 0);
            handler.onResult(request, DiskCacheResult.of(file));
        } catch (Throwable t) {
            // Any failure, including the null-cache case above, is reported as a result carrying
            // the throwable rather than thrown.
            handler.onResult(request, DiskCacheResult.of(null).withThrowable(t));
        }
    }

    private void handleGet(DiskCacheGetRunner runner) {
        synchronized (lock) {
            // Interrupts are swallowed and the loop checks again, so only the notifyAll in
            // openCache ends the wait.
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }

        File item = null;
        DiskLruCache.Snapshot snapshot = null;
        DiskLruCache.Editor editor = null;
        try {
            if (diskCache == null) {
                throw new IllegalStateException("DiskLruCache is null");
            }

            snapshot = diskCache.get(runner.request.key);
            // An expiring load fetches again over a cached entry; when the fetch fails the cached
            // copy stays.
            if (snapshot == null || runner.expire) {
                if (snapshot != null) {
                    snapshot.close();
                }
                // When edit returns null, nothing is fetched here, and the second get below
                // reports whatever entry already exists.
                editor = diskCache.edit(runner.request.key);
                if (editor != null) {
                    item = editor.getFile(0);
                    // The getter writes into the editor's file and can block, for the default
                    // getter until the download ends. Commit publishes the file under the key;
                    // abort drops it.
                    if (params.getter.get(runner.request, item, runner)) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                    // Cleared so that the catch block below never aborts an editor that was
                    // already committed or aborted.
                    editor = null;
                }

                // Read again so that the result points at the committed entry rather than the
                // editor's working file.
                snapshot = diskCache.get(runner.request.key);
            }

            // When no entry exists after a failed fetch, item still holds the editor's file, and
            // the exists check below decides the outcome.
            if (snapshot != null) {
                item = snapshot.getFile(0);
            }

            // Success needs a file that exists on disk. Otherwise the result carries a
            // CacheFileNotFoundException naming the URL.
            if (item != null && item.exists()) {
                runner.complete(DiskCacheResult.of(item));
            } else {
                runner.complete(DiskCacheResult.of(item)
                        .withThrowable(new CacheFileNotFoundException("Cache file " + runner.request.url + " cannot be found")));
            }
        } catch (Throwable t) {
            // Only an editor still open when the exception hit is aborted, so that a failed write
            // is not committed.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Throwable ignored) {
                }
            }
            runner.complete(DiskCacheResult.of(item).withThrowable(t));
        } finally {
            // Only the last snapshot is still referenced here; the first one is closed before it
            // gets reassigned.
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    /**
     * Returns at once and delivers the result later on a get-pool thread. After close, the request
     * is dropped and the handler gets no callback.
     */
    public void get(DiskCacheRequest request, IDiskCacheResponseHandler handler) {
        load(request, handler, false);
    }

    /**
     * Like get, but an entry already cached is fetched again, so that an outdated copy is
     * replaced.
     */
    public void loadWithExpire(DiskCacheRequest request, IDiskCacheResponseHandler handler) {
        load(request, handler, true);
    }

    /**
     * Synchronized with removeHandler and removeRunner, so a runner cannot be removed between the
     * lookup and the addHandler below.
     */
    private synchronized void load(DiskCacheRequest request, IDiskCacheResponseHandler handler,
            boolean expire) {
        try {
            DiskCacheGetRunner getRunner = pendingGets.get(request.key);
            // A load for a key already in flight joins that runner, and its own expire flag is
            // ignored. For example, get and then loadWithExpire on one key before the first
            // finishes give one non-expiring fetch that answers both.
            if (getRunner == null) {
                getRunner = new DiskCacheGetRunner(request, expire);
                getRunner.addHandler(handler == null ? EMPTY_HANDLER : handler);
                pendingGets.put(request.key, getRunner);
                getExecutor.execute(getRunner);
            } else {
                getRunner.addHandler(handler == null ? EMPTY_HANDLER : handler);
            }
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Runs on the disk executor behind any queued open or delete task and reports the file the
     * cache gives for the key, or null while initializing.
     */
    public void contains(DiskCacheRequest request, IDiskCacheResponseHandler handler) {
        try {
            final IDiskCacheResponseHandler h =
                    handler == null ? EMPTY_HANDLER : handler;
            DiskCacheContainRunner containRunner = new DiskCacheContainRunner(request, h);
            diskExecutor.execute(containRunner);
        } catch (RejectedExecutionException re) {
        }
    }

    public void close() {
        // Gets already queued still run after shutdown; new loads are rejected and dropped.
        getExecutor.shutdown();
        // Queued before shutdown so that the close runs after any tasks already waiting on the
        // disk executor.
        postTask(3);
        diskExecutor.shutdown();
    }

    public void flush() {
        postTask(2);
    }

    /**
     * Detaches a handler from the pending fetch for key. Once the fetch has completed there is no
     * runner, and the call does nothing.
     */
    public synchronized void removeHandler(String key, IDiskCacheResponseHandler handler) {
        DiskCacheGetRunner getRunner = pendingGets.get(key);
        if (getRunner != null) {
            getRunner.removeHandler(handler);
        }
    }

    /**
     * Called from complete, so a later load for the same key starts a fresh fetch instead of
     * joining a finished one.
     */
    public synchronized void removeRunner(DiskCacheRequest request) {
        pendingGets.remove(request.key);
    }

    public static long availableSpace(File dir) {
        long size;
        // The older path multiplies block size by the count of free blocks. The long cast before
        // multiplying avoids int overflow: 4096-byte blocks times 1,000,000 blocks give
        // 4,096,000,000, which is beyond the int range.
        if (RomUtil.isSdkAtLeast9()) {
            size = dir.getUsableSpace();
        } else {
            StatFs stats = new StatFs(dir.getPath());
            size = (long) stats.getBlockSize() * stats.getAvailableBlocks();
        }
        return size;
    }

    public static class DefaultCacheKeyGenerator {
        /**
         * Created lazily and reused. digest() resets it after each call, so successive keys do not
         * mix.
         */
        private MessageDigest digest;

        public String generate(String primary, String... secondary) {
            try {
                if (digest == null) {
                    digest = MessageDigest.getInstance("MD5");
                }
                String target = primary;
                // Secondary parts are appended to primary with no separator, so ("ab", "c") and
                // ("a", "bc") hash to the same key.
                if (secondary != null && secondary.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(primary);
                    for (String s : secondary) {
                        sb.append(s);
                    }
                    target = sb.toString();
                }

                digest.update(target.getBytes());
                return bytesToHexString(digest.digest());
            } catch (NoSuchAlgorithmException ignored) {
                // Without MD5 the key falls back to the hash code of primary alone, and the
                // secondary parts are ignored.
                return String.valueOf(primary.hashCode());
            }
        }

        /**
         * Hashes with MD5 like generate, but takes a single input string and uses a fresh digest
         * on each call.
         */
        public static String generateKey(String key) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(key.getBytes());
                return bytesToHexString(digest.digest());
            } catch (NoSuchAlgorithmException ignored) {
                return String.valueOf(key.hashCode());
            }
        }

        /**
         * Converts bytes to a lowercase hex string.
         */
        private static String bytesToHexString(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes 255 and
                // prints "ff". Single digits get a leading zero, so byte 5 prints "05" and an MD5
                // digest always yields 32 characters.
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);

            }
            return sb.toString();
        }
    }

    /**
     * Immutable settings copied from a Builder. maxSize is in bytes and also serves as the
     * free-space threshold checked in openCache.
     */
    public static class DiskCacheParams {
        public final int maxSize;
        public final int maxCount;
        public final File directory;
        public final IDiskCacheGetter getter;

        public DiskCacheParams(Builder builder) {
            maxSize = builder.maxSize;
            maxCount = builder.maxCount;
            directory = builder.directory;
            getter = builder.getter;
        }

        public static final class Builder {
            /**
             * 50 MiB is 52,428,800 bytes. maxCount defaults to Integer.MAX_VALUE, which puts no
             * practical limit on the number of entries.
             */
            public int maxSize = 50 * 1024 * 1024;
            public int maxCount = Integer.MAX_VALUE;
            /**
             * Evaluated whenever a Builder is created, even when setDirectory later replaces it.
             */
            public File directory = FilesManager.getInstance().getDir("ime");
            public IDiskCacheGetter getter = new DefaultDiskCacheGetter();

            public Builder setDirectory(File directory) {
                this.directory = directory;
                return this;
            }

            public DiskCacheParams build() {
                return new DiskCacheParams(this);
            }
        }
    }

    public static final class DiskCacheRequest {
        public final String url;
        /**
         * Serves as both the cache key and the pendingGets key, while url is what the default
         * getter downloads.
         */
        public final String key;

        private DiskCacheRequest(Builder builder) {
            url = builder.url;
            key = builder.key;
        }

        @Override
        public String toString() {
            return "DiskCacheRequest{key='" + key + '\'' +
                    ", url='" + url + '\'' + '}';
        }

        public static final class Builder {
            private String url;
            private String key;

            public Builder(String url, String key) {
                this.url = url;
                this.key = key;
            }

            public DiskCacheRequest build() {
                return new DiskCacheRequest(this);
            }
        }
    }

    /**
     * Carries the file and any failure; a result with a throwable can still hold a file reference.
     */
    public static final class DiskCacheResult {
        public File file;
        public Throwable throwable;

        public static DiskCacheResult of(File file) {
            return new DiskCacheResult(file);
        }

        DiskCacheResult(File file) {
            this.file = file;
        }

        private DiskCacheResult withThrowable(Throwable t) {
            this.throwable = t;
            return this;
        }

        /**
         * True only when no error occurred and the file is still present and readable at the time
         * of the call.
         */
        public boolean isValid() {
            return throwable == null && file != null && file.exists() && file.canRead();
        }

        public String toString() {
            return "DiskCacheResult{" +
                    "file=" + file +
                    ", throwable=" + throwable +
                    '}';
        }
    }

    class DiskCacheAsyncTask extends AsyncTask {

        private DiskCacheAsyncTask() {
        }

        protected Void runTask(Object... args) {
            // The boxed Integer argument is unboxed here; codes outside 1 to 4 do nothing.
            switch ((int) args[0]) {
                case 1:
                    openCache();
                    break;
                case 3:
                    closeCache();
                    break;
                case 2:
                    flushCache();
                    break;
                case 4:
                    deleteCache();
                    break;
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runTask(params);
        }
    }

    final class DiskCacheGetRunner implements Runnable {
        public DiskCacheRequest request;
        protected List<IDiskCacheResponseHandler> handlers;
        /**
         * Set by loadWithExpire to force a refetch even when the key is already cached.
         */
        private final boolean expire;

        private DiskCacheGetRunner(DiskCacheRequest request, boolean expire) {
            this.request = request;
            this.expire = expire;
            this.handlers = new ArrayList<>();
        }

        @Override
        public void run() {
            handleGet(this);
        }

        public synchronized void addHandler(IDiskCacheResponseHandler handler) {
            this.handlers.add(handler);
        }

        public synchronized void removeHandler(IDiskCacheResponseHandler handler) {
            this.handlers.remove(handler);
        }

        public void complete(DiskCacheResult result) {
            // The key is freed before delivery. A removeHandler call after this point finds no
            // runner.
            removeRunner(this.request);
            synchronized (this) {
                // Handler exceptions are swallowed, so one failing handler does not stop delivery
                // to the rest. Holding the runner's monitor keeps addHandler and removeHandler
                // from changing the list during iteration.
                for (IDiskCacheResponseHandler handler : handlers) {
                    try {
                        handler.onResult(request, result);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        /**
         * Called from the getter's progress path on a fetch thread. Unlike complete, a handler
         * that throws here passes the exception on to its caller.
         */
        public synchronized void onProgress(int progress) {
            for (IDiskCacheResponseHandler handler : handlers) {
                handler.onProgress(request, progress);
            }
        }
    }

    final class DiskCacheContainRunner implements Runnable {
        protected DiskCacheRequest request;
        protected IDiskCacheResponseHandler responseHandler;

        private DiskCacheContainRunner(DiskCacheRequest request, IDiskCacheResponseHandler handler) {
            this.request = request;
            this.responseHandler = handler;
        }

        @Override
        public void run() {
            handleContain(request, responseHandler);
        }
    }

    /**
     * Callbacks arrive on worker threads unless the handler is wrapped with
     * DiskCacheResponseHandlerWrapper.
     */
    public interface IDiskCacheResponseHandler {
        void onResult(DiskCacheRequest request, DiskCacheResult result);

        void onProgress(DiskCacheRequest request, int progress);
    }

    public interface IDiskCacheGetter {
        /**
         * Fetches the content for the request into the given file; returns true on success.
         */
        boolean get(DiskCacheRequest request, File item, DiskCacheGetRunner runner);
    }

    public static class EmptyResponseHandler implements IDiskCacheResponseHandler {

        @Override
        public void onResult(DiskCacheRequest request, DiskCacheResult result) {

        }

        @Override
        public void onProgress(DiskCacheRequest request, int progress) {

        }
    }

    /**
     * Posts each callback as a Message to a Handler on the given Looper, so the wrapped handler
     * runs on that Looper's thread.
     */
    public static final class DiskCacheResponseHandlerWrapper implements IDiskCacheResponseHandler {
        private IDiskCacheResponseHandler handler;
        private CallbackHandler callbackHandler;

        public static DiskCacheResponseHandlerWrapper wrap(IDiskCacheResponseHandler handler, Looper looper) {
            return new DiskCacheResponseHandlerWrapper(handler, looper);
        }

        public DiskCacheResponseHandlerWrapper(IDiskCacheResponseHandler handler, Looper looper) {
            this.handler = handler;
            this.callbackHandler = new CallbackHandler(this, looper);
        }

        // Message codes: 0 = result, 1 = progress
        private void dispatch(int responseMessage, Object[] response) {
            switch (responseMessage) {
                case 0:
                    try {
                        // Exceptions from the wrapped handler are swallowed so that they do not
                        // escape handleMessage on the Looper thread.
                        handler.onResult((DiskCacheRequest) response[0],
                                (DiskCacheResult) response[1]);
                    } catch (Throwable ignored) {
                    }
                    break;
                case 1:
                    try {
                        handler.onProgress((DiskCacheRequest) response[0],
                                (Integer) response[1]);
                    } catch (Throwable ignored) {
                    }
                    break;
            }
        }

        private void post(int responseMessage, Object... response) {
            // Nothing is posted when there is no wrapped handler.
            if (handler != null) {
                Message msg = callbackHandler.obtainMessage(responseMessage, response);
                msg.sendToTarget();
            }
        }

        @Override
        public void onResult(DiskCacheRequest request, DiskCacheResult result) {
            post(0, request, result);
        }

        @Override
        public void onProgress(DiskCacheRequest request, int progress) {
            // The int progress is boxed into the Object array and cast back to Integer in
            // dispatch.
            post(1, request, progress);
        }

        static class CallbackHandler extends Handler {
            private DiskCacheResponseHandlerWrapper wrapper;

            CallbackHandler(DiskCacheResponseHandlerWrapper wrapper, Looper looper) {
                super(looper);
                this.wrapper = wrapper;
            }

            @Override
            public void handleMessage(Message msg) {
                // obj is the varargs array built in post.
                wrapper.dispatch(msg.what, msg.obj == null ? null : (Object[]) msg.obj);
            }
        }
    }

    /*===========================================================*
     * Default implementation
     *===========================================================*/

    public static final class DefaultDiskCacheGetter implements IDiskCacheGetter {

        /**
         * Collects the download outcome: command 40 forwards a percentage to the runner's
         * handlers, and command 73 sets mResult.
         */
        static class DownloadListener implements INetListener {
            private DiskCacheRequest request;
            private File targetFile;
            private DiskCacheGetRunner runner;
            private boolean mResult;

            private DownloadListener(DiskCacheRequest request, File targetFile,
                                     DiskCacheGetRunner runner) {
                this.request = request;
                this.targetFile = targetFile;
                this.runner = runner;
                mResult = false;
            }

            @Override
            public void toUI(int cmdId, String[] params) {
                // Null or empty params are ignored, so a 73 with no values leaves mResult false.
                if (params == null || params.length == 0) {
                    return;
                }

                switch (cmdId) {
                    case 40:
                        runner.onProgress(Integer.valueOf(params[0]));
                        break;
                    case 73:
                        // 下载完成的命令
                        if (params.length > 1) {
                            if (params[0].equals("true") && targetFile != null) {
                                // 校验路径
                                if (targetFile.getAbsolutePath().equals(params[1])) {
                                    File targetFile = new File(params[1]);
                                    // 校验文件是否存在
                                    if (targetFile.exists()) {
                                        mResult = true;
                                    }
                                }
                            }
                        }

                        break;
                }
            }
        }

        @Override
        public boolean get(DiskCacheRequest request, File item, DiskCacheGetRunner runner) {
            // The latch turns the asynchronous download into a blocking call on the get thread.
            // Either callback counts it down once.
            final CountDownLatch latch = new CountDownLatch(1);
            final DownloadListener listener = new DownloadListener(request, item, runner);

            Downloader.Builder builder = new Downloader.Builder();
            builder.setUrl(request.url);
            builder.setTargetFile(item);
            builder.setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(long bytesRead, long contentLength, boolean done) {
                    // For example, 512 of 2048 bytes gives 0.25, which is sent as 25. With a
                    // contentLength of 0 the double division gives Infinity or NaN, and the int
                    // cast turns these into Integer.MAX_VALUE or 0.
                    double percent = 1.0 * bytesRead / contentLength;
                    listener.toUI(40, new String[]{String.valueOf((int) (percent * 100))});
                }
            });

            Downloader downloader = builder.build();
            downloader.subscribe(new Callback<Downloader.Result>() {
                @Override
                public void onFail(int errCode, String errMsg) {
                    listener.toUI(73, new String[]{String.valueOf(false)});
                    latch.countDown();
                }

                @Override
                public void onSuc(Downloader.Result result) {
                    if (result.isSuccess()) {
                        listener.toUI(73, new String[]{String.valueOf(true),
                                item.getAbsolutePath()});
                    } else {
                        listener.toUI(73, new String[]{String.valueOf(false)});
                    }
                    latch.countDown();
                }
            });

            try {
                // If the thread is interrupted, the wait ends early and mResult is returned as it
                // stands, which is false unless a successful completion was already seen.
                latch.await();
            } catch (InterruptedException e) {
                latch.countDown();
            }

            return listener.mResult;
        }
    }

    /**
     * A FileNotFoundException subtype that handleGet reports, so handlers can tell a missing cache
     * file from other failures.
     */
    public static final class CacheFileNotFoundException extends FileNotFoundException {
        public CacheFileNotFoundException(String s) {
            super(s);
        }
    }
}
