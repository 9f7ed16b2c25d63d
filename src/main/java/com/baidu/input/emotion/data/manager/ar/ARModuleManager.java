package com.baidu.input.emotion.data.manager.ar;

import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.skyhandwriting.IResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The AR engine's downloadable module: one package file, unpacked into the module directory the
 * engine loads from. A newer module announced by the server (its update time stamp) makes the
 * installed one stale until it is downloaded and unpacked again.
 */
public final class ARModuleManager {

    private static final String MODULE_DIR = "ar_module";
    private static final String MODULE_FILE = "ar_module.zip";
    private static final String KEY_LOCAL_TIMESTAMP = "ar_module_local_time_stamp";
    private static final String KEY_UPDATE_TIMESTAMP = "ar_module_update_time_stamp";

    private static final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private static final List<IResultCallback<Boolean>> resultCallbacks = new CopyOnWriteArrayList<>();
    private static ISubscription running;
    private static boolean downloadSucceeded;
    private static boolean active;

    private ARModuleManager() {
    }

    /**
     * The directory the engine loads the module from.
     */
    public static String getModuleDir() {
        return new File(Emotion.getAppContext().getFilesDir(), MODULE_DIR).getAbsolutePath();
    }

    /**
     * The downloaded package.
     */
    public static String getModuleFilePath() {
        return new File(Emotion.getAppContext().getFilesDir(), MODULE_FILE).getAbsolutePath();
    }

    /**
     * True when some module is unpacked, even a stale one.
     */
    public static boolean hasArModule() {
        String[] files = new File(getModuleDir()).list();
        return files != null && files.length > 0;
    }

    /**
     * True when an unpacked module is as new as the server's.
     */
    public static boolean isModuleLoaded() {
        return hasArModule() && getUpdateTimeStamp() <= getLocalTimeStamp();
    }

    /**
     * True when the package is fully downloaded and not yet unpacked.
     */
    public static synchronized boolean isModuleDownloaded() {
        return running == null && downloadSucceeded && new File(getModuleFilePath()).isFile();
    }

    /**
     * The server announced a module from timeStamp on; a local module older than it is dropped
     * when the panel is not using it, so the next AR visit downloads the new one.
     */
    public static void checkUpdate(long timeStamp) {
        if (timeStamp > getLocalTimeStamp() && !active) {
            FileUtils.delete(getModuleDir());
        }
    }

    /**
     * Marks whether the AR panel is using the module.
     */
    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /**
     * Creates the module directory the engine is pointed at.
     */
    public static void prepare() {
        File dir = new File(getModuleDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * With the screen off the panel is gone, so the module is no longer in use.
     */
    public static void onScreenOff() {
        active = false;
    }

    /**
     * Joins the running download, if any.
     *
     * @return the running download, or null when none runs
     */
    public static synchronized ISubscription attachDownload(ProgressListener progress, IResultCallback<Boolean> result) {
        if (running == null) {
            return null;
        }
        progressListeners.add(progress);
        resultCallbacks.add(result);
        return running;
    }

    /**
     * Downloads the package, or joins the download already running. The result is true when the
     * package arrived with the right MD5.
     */
    public static synchronized ISubscription download(ProgressListener progress, IResultCallback<Boolean> result) {
        ISubscription attached = attachDownload(progress, result);
        if (attached != null) {
            return attached;
        }
        progressListeners.add(progress);
        resultCallbacks.add(result);
        downloadSucceeded = false;
        final ISubscription[] inner = new ISubscription[1];
        final boolean[] cancelled = new boolean[1];
        running = new ISubscription() {
            @Override
            public void unsubscribe() {
                synchronized (ARModuleManager.class) {
                    cancelled[0] = true;
                    if (inner[0] != null) {
                        inner[0].unsubscribe();
                    }
                    running = null;
                    progressListeners.clear();
                    resultCallbacks.clear();
                }
            }

            @Override
            public boolean isUnsubscribed() {
                return cancelled[0];
            }
        };
        AREmojiManager.getInstance(Emotion.getAppContext()).downloadModule(
                (read, total, done) -> {
                    for (ProgressListener listener : progressListeners) {
                        listener.onProgress(read, total, done);
                    }
                },
                new Callback<Downloader.Result>() {
                    @Override
                    public void onSuc(Downloader.Result r) {
                        finish(r.isSuccess());
                    }

                    @Override
                    public void onFail(int code, String reason) {
                        finish(false);
                    }
                },
                subscription -> {
                    synchronized (ARModuleManager.class) {
                        inner[0] = subscription;
                        if (cancelled[0]) {
                            subscription.unsubscribe();
                        }
                    }
                },
                getUpdateTimeStamp());
        return running;
    }

    private static synchronized void finish(boolean success) {
        if (running == null) {
            return;
        }
        running = null;
        downloadSucceeded = success;
        for (IResultCallback<Boolean> callback : resultCallbacks) {
            callback.onResult(success);
        }
        progressListeners.clear();
        resultCallbacks.clear();
    }

    /**
     * The downloader checked the MD5 the server gave; a package that failed it is not kept.
     */
    public static boolean verifyMd5() {
        boolean ok = isModuleDownloaded();
        if (!ok) {
            FileUtils.delete(getModuleFilePath());
        }
        return ok;
    }

    /**
     * Unpacks the package into the module directory and records the module as current.
     */
    public static boolean verifyData() {
        File dir = new File(getModuleDir());
        FileUtils.delete(dir.getAbsolutePath());
        boolean ok = unzip(new File(getModuleFilePath()), dir) && hasArModule();
        if (ok) {
            PreferenceManager.mmkvPreference.putLong(KEY_LOCAL_TIMESTAMP, getUpdateTimeStamp()).apply();
        }
        FileUtils.delete(getModuleFilePath());
        synchronized (ARModuleManager.class) {
            downloadSucceeded = false;
        }
        return ok;
    }

    /**
     * @return false when the package can't be read or names a path outside dir
     */
    private static boolean unzip(File zip, File dir) {
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static long getLocalTimeStamp() {
        return PreferenceManager.mmkvPreference.getLong(KEY_LOCAL_TIMESTAMP, 0L);
    }

    private static long getUpdateTimeStamp() {
        return PreferenceManager.mmkvPreference.getLong(KEY_UPDATE_TIMESTAMP, 0L);
    }
}
