/*
 * Keeps a process-wide in-memory map from a key to the local file path of a downloaded video.
 * `cacheRemoteVideo` downloads http URLs through VideoLoader and records the resulting file.
 * Lookups return a path only while that file still exists on disk.
 */
package com.baidu.input.emotion.type.ar.utils;

import android.text.TextUtils;

import com.baidu.input.common.share.ShareUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.emotion.util.VideoLoader;

import java.io.File;
import java.util.HashMap;

public class MyEmotionVideoCacheManager {
    /**
     * Static and unsynchronized, and entries are only ever added or overwritten, never removed.
     */
    private static HashMap<String, String> cacheMap = new HashMap<>();

    public static String getCachedPath(String key) {
        String path = cacheMap.get(key);
        // Returns null when there is no entry, when the path is empty, or when the file has since
        // been deleted; a stale entry is left in the map.
        if (TextUtils.isEmpty(path)) return null;

        if (!FileUtils.fileExists(path)) return null;

        return path;
    }

    public static void putCachedPath(String key, String path) {
        // Paths whose file does not exist are silently ignored.
        if (FileUtils.fileExists(path)) cacheMap.put(key, path);
    }

    public static void cacheRemoteVideo(final String key, String url) {
        // Only http URLs are downloaded; any other URL is ignored.
        if (ShareUtils.isHttpUrl(url)) {
            VideoLoader.loadVideo(url, new VideoLoader.VideoDownloadListener() {
                @Override
                public void onVideoReady(File file) {
                    MyEmotionVideoCacheManager.putCachedPath(key, file.getAbsolutePath());
                }

                @Override
                public void onVideoFailed() {

                }
            });
        }
    }

}
