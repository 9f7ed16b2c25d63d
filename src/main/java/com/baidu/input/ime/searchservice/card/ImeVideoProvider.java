/*
 * Turns a video URL into a local file path for SourceCallback listeners. A cache hit, looked up by
 * a key hashed from the URL, answers at once; otherwise the callback joins pendingCallbacks and
 * only the first request per URL starts a load. File URLs are checked on disk, all others are
 * downloaded into the disk cache, and completion hands every waiter the same path, or null.
 */
package com.baidu.input.ime.searchservice.card;

import android.text.TextUtils;

import com.baidu.VideoSourceLoader;
import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.manager.DiskLruCache;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.ThemeStatLogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImeVideoProvider implements VideoSourceLoader {

    private DiskLruCache diskCache;

    public ImeVideoProvider(File cacheDir) {
        try {
            // If opening throws, the error is logged and diskCache stays null.
            diskCache = DiskLruCache.open(cacheDir, 1, 1, 20971520L, 100);
        } catch (IOException e) {
            ThemeStatLogger.log(2563, e.getMessage());
        }
    }

    /**
     * Keyed by the raw URL, not its hash; a present key means a load is in flight until
     * notifySuccess or notifyFailure removes it.
     */
    private final Map<String, List<SourceCallback>> pendingCallbacks = new HashMap<>();

    @Override
    public void loadVideo(String url, final SourceCallback callback) {

        final String cachedFilePath = getCachedPath(hashKey(url));
        if (!TextUtils.isEmpty(cachedFilePath)) {
            callback.onLoaded(cachedFilePath);
            return;
        }

        // Checking and inserting under one lock lets two racing callers for a URL start just one
        // load; the later one only joins the list.
        synchronized (pendingCallbacks) {
            if (pendingCallbacks.containsKey(url)) {
                pendingCallbacks.get(url).add(callback);
            } else {
                ArrayList<SourceCallback> s = new ArrayList<>();
                s.add(callback);
                pendingCallbacks.put(url, s);

                // 加载视频源
                load(url);
            }
        }
    }

    private void load(String url) {
        switch (Scheme.parse(url)) {
            case FILE:
                loadFromFile(url);
                break;
            case HTTP:
            case HTTPS:
                fetchFromNetwork(url);
                break;
            default:
                fetchFromNetwork(url);
        }
    }

    private void fetchFromNetwork(final String url) {
        APIWrapper.download(url).compose(RxUtils.ioToMain())
                .subscribe(new Callback<ResponseBody>() {

                    @Override
                    public void onSuc(ResponseBody body) {
                        // The path is looked up again after saving, so if saving failed, waiters
                        // get null just as on a failed download.
                        saveToCache(hashKey(url), body);
                        String filePath = getCachedPath(hashKey(url));
                        notifySuccess(url, filePath);
                    }

                    @Override
                    public void onFail(int errorNo, String errorMessage) {
                        notifyFailure(url);
                        ThemeStatLogger.log(2564, url);
                    }
                });
    }

    private void loadFromFile(String url) {
        // File URLs are never copied into the cache; waiters get the stripped path itself.
        String path = Scheme.FILE.stripScheme(url);
        if(FileUtils.exists(path)) {
            notifySuccess(url, path);
        } else {
            notifyFailure(url);
        }
    }

    private void notifySuccess(String url, String filePath) {

        synchronized (pendingCallbacks) {
            List<SourceCallback> callbacks = pendingCallbacks.get(url);
            pendingCallbacks.remove(url);
            // The lock is held while callbacks run, so a new request for this URL cannot register
            // until all current waiters are told.
            for (SourceCallback callback : callbacks) {
                callback.onLoaded(filePath);
            }
        }
    }

    private void notifyFailure(String url) {
        synchronized (pendingCallbacks) {
            List<SourceCallback> callbacks = pendingCallbacks.get(url);
            pendingCallbacks.remove(url);
            for (SourceCallback callback : callbacks) {
                callback.onLoaded(null);
            }
        }
    }

    public void release() {
        try {
            diskCache.close();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Only an existing, readable file counts as a hit; any exception is logged and treated as a
     * miss.
     */
    private String getCachedPath(String digest) {
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(digest);
            if (snapshot != null) {
                File cachedFile = snapshot.getFile(0);
                if (cachedFile != null && cachedFile.exists() && cachedFile.canRead()) {
                    return cachedFile.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            ThemeStatLogger.log(2562, e.getMessage());
        }
        return null;
    }

    private void saveToCache(String digest, ResponseBody body) {
        OutputStream os = null;
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(digest);
            os = editor.newOutputStream(0);
            // bytes() loads the whole response into memory; slot 0 is the same slot getCachedPath
            // reads.
            os.write(body.bytes());
            editor.commit();
        } catch (Exception e) {
            // Aborting discards the half-written entry so it is not later read as a complete file.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception ignored) {
                    // ignore
                }
            }
        } finally {
            IOUtils.closeQuietly(os);
            body.close();
        }
    }

    private String hashKey(final String imgUrl) {
        // The key is the decimal String.hashCode of the URL: "ab" gives 97 × 31 + 98 = 3105, so
        // the key is "3105".
        return String.valueOf(imgUrl.hashCode());
    }

}
