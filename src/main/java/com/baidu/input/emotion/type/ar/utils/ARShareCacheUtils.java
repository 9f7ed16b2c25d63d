/*
 * Remembers, per source URL, the local path of a file prepared for sharing, so a later share can
 * skip downloading and watermarking. A lazily created singleton holds a memory map from key to
 * path, plus a disk LRU cache whose single value per entry is a copy of the file's bytes. Lookups
 * and writes with a non-empty url run on the io executor, and lookups answer through a callback on
 * that thread. Each URL is hashed to an MD5 hex key first. A lookup tries memory, then disk, and
 * copies a disk hit into memory.
 */
package com.baidu.input.emotion.type.ar.utils;

import android.text.TextUtils;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.manager.DiskLruCache;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

public class ARShareCacheUtils {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static ARShareCacheUtils instance;
    /**
     * Maps a cache key to an absolute file path; an entry whose file no longer exists is dropped
     * when it is read.
     */
    private ConcurrentHashMap<String, String> memoryCache;
    private DiskLruCache diskCache;


    private ARShareCacheUtils() {
        memoryCache = new ConcurrentHashMap<>();
        try {
            // Version 1, one value per entry, and a 50 MB size limit. If opening fails, diskCache
            // stays null, and later disk reads and writes end in their catch blocks with no
            // result.
            diskCache = DiskLruCache.open(
                    FilesManager.getInstance().getDir("share_cache"),
                    1,
                    1,
                    1024 * 1024 * 50,
                    100
            );
        } catch (IOException e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
        }
    }

    public static ARShareCacheUtils getInstance() {
        if (instance == null) {
            synchronized (ARShareCacheUtils.class) {
                if (instance == null) {
                    instance = new ARShareCacheUtils();
                }
            }
        }
        return instance;
    }

    /**
     * An empty url gets null at once on the calling thread; otherwise the answer comes later from
     * the io thread. shareType plays no part in the key, so one url maps to one path whatever its
     * type.
     */
    public void fetchCachedPath(String url, int shareType, CacheCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onResult(null);
        } else {
            RxUtils.io().execute(() -> {
                String key = toCacheKey(url);
                String cachePath = getMemoryCachedPath(key);
                if (TextUtils.isEmpty(cachePath)) {
                    cachePath = getDiskCachedPath(key);
                    if (!TextUtils.isEmpty(cachePath)) {
                        memoryCache.put(key, cachePath);
                    }
                }
                callback.onResult(cachePath);
            });
        }
    }


    /**
     * The call is ignored unless url and path are non-empty and shareType is not negative, which
     * filters out the -1 "no type". Memory is updated before disk, so a lookup right after sees
     * the path.
     */
    public void putCache(String url, String filePath, int shareType) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath) && shareType >= 0) {
            RxUtils.io().execute(() -> {
                String key = toCacheKey(url);
                memoryCache.put(key, filePath);
                writeToDiskCache(key, filePath, shareType);
            });
        }
    }

    private String getMemoryCachedPath(String url) {
        String filePath = memoryCache.get(url);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (!FileUtils.fileExists(filePath)) {
            memoryCache.remove(url);
            return null;
        } else {
            return filePath;
        }
    }

    /**
     * Returns the path of the cache's own copy, not the original file, and only when that copy
     * exists and is readable; any exception yields null.
     */
    private String getDiskCachedPath(String filekey) {
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(filekey);
            if (snapshot != null) {
                File cacheFile = snapshot.getFile(0);
                if (cacheFile != null && cacheFile.exists() && cacheFile.canRead()) {
                    return cacheFile.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
        }
        return null;
    }

    /**
     * Reads the whole file into memory and writes it as value 0 of the entry. On failure the edit
     * is aborted so no partial entry remains, and the stream is closed in every case.
     */
    private void writeToDiskCache(String filekey, String filePath, int shareType) {
        DiskLruCache.Editor editor = null;
        OutputStream outputStream = null;
        try {
            editor = diskCache.edit(filekey);
            outputStream = editor.newOutputStream(0);
            byte[] buffer = FileUtils.readFileToBytes(filePath);
            outputStream.write(buffer);
            editor.commit();
        } catch (Exception e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception abortException) {
                    if (Macro.DEBUG) {
                        BDLog.i(abortException);
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Falls back to the string's hash code if MD5 is unavailable, so the key is either hex digits
     * or a decimal number that may be negative.
     */
    private String toCacheKey(String url) {
        String cacheKey;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(url.getBytes());
            cacheKey = bytesToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(url.hashCode());
        }

        return cacheKey;
    }

    /**
     * Writes two lowercase hex digits per byte, zero-padded: 0x0A gives "0a" and the byte -1
     * masked with 0xFF gives "ff". A 16-byte MD5 digest therefore becomes 32 characters.
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public interface CacheCallback {
        void onResult(String filePath);
    }

}
