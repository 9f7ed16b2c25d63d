/*
 * Caches skin videos on disk as a lazily created singleton wrapping a DiskCacheManager in the
 * skin_video directory. Each URL maps to a cache key through the default key generator, and
 * loadVideo wraps the caller's handler so results arrive on the main looper. release closes the
 * cache and clears the singleton, so the next getInstance builds a fresh one. An instance still
 * held after release throws IllegalStateException on load or cancel.
 */
package com.baidu.input.theme;

import android.os.Looper;

import com.baidu.input.manager.DiskCacheManager;
import com.baidu.input.manager.FilesManager;

import java.io.File;

/**
 * 对皮肤视频进行本地缓存的cache manager
 */

public class SkinVideoCacheManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SkinVideoCacheManager instance = null;

    private DiskCacheManager diskCacheManager;
    private DiskCacheManager.DefaultCacheKeyGenerator keyGenerator;

    private SkinVideoCacheManager() {
        if (diskCacheManager == null) {
            File dir = FilesManager.getInstance().getDir("skin_video");

            // create disk cache params
            DiskCacheManager.DiskCacheParams params = new DiskCacheManager.DiskCacheParams.Builder()
                    .setDirectory(dir)
                    .build();

            diskCacheManager = new DiskCacheManager(params);
            keyGenerator = new DiskCacheManager.DefaultCacheKeyGenerator();
        }
    }

    /**
     * get manage instance
     * @return SkinVideoCacheManager instance, singleton model
     */
    public static SkinVideoCacheManager getInstance() {
        if (instance == null) {
            synchronized (SkinVideoCacheManager.class) {
                if (instance == null) {
                    instance = new SkinVideoCacheManager();
                }
            }
        }

        return instance;
    }

    /**
     * 异步加载文件流
     * @param url 文件路径
     * @param handler callback process handler
     * @param needExpire 如果已经缓存了，是否需要校验是否过期
     * @return IDiskCacheResponseHandler
     */
    public DiskCacheManager.IDiskCacheResponseHandler loadVideo(String url, DiskCacheManager.IDiskCacheResponseHandler handler, boolean needExpire) {
        if (diskCacheManager == null) {
            throw new IllegalStateException("Disk Cache Manager is null");
        }

        // The same URL always yields the same key, which cancelLoad rebuilds to find the request.
        final String cacheKey = keyGenerator.generate(url);

        DiskCacheManager.DiskCacheRequest request = new DiskCacheManager.DiskCacheRequest.Builder(url, cacheKey)
                .build();

        // The cache manager is given this wrapper, not the raw handler, and the wrapper is what
        // gets returned.
        DiskCacheManager.IDiskCacheResponseHandler wrapper=
                DiskCacheManager.DiskCacheResponseHandlerWrapper
                        .wrap(handler, Looper.getMainLooper());

        // With needExpire, an entry already cached is checked for expiry; otherwise a plain get is
        // done.
        if (needExpire) {
            diskCacheManager.loadWithExpire(request, wrapper);
        } else {
            diskCacheManager.get(request, wrapper);
        }

        return wrapper;
    }

    /**
     * 取消加载
     * @param url 文件路径
     * @param handler response handler
     */
    public void cancelLoad(String url, DiskCacheManager.IDiskCacheResponseHandler handler) {
        if (diskCacheManager == null) {
            throw new IllegalStateException("Disk Cache Manager is null");
        }

        // The key is derived the same way as in loadVideo, so the same URL reaches the same entry.
        final String cacheKey = keyGenerator.generate(url);
        diskCacheManager.removeHandler(cacheKey, handler);
    }


    /**
     * 某些情况下手动处理缓存的内存释放,聊天时建议调用
     */
    public void release() {
        if (diskCacheManager != null) {
            diskCacheManager.close();
            diskCacheManager = null;
        }
        // Clearing the singleton makes getInstance build a new cache after a release.
        instance = null;
    }

}
