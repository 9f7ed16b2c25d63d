package com.baidu.input.common.stats;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.stats.cache.StatsCache;
import com.baidu.input.common.stats.cache.StatsCacheConfiguration;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.common.stats.uploader.StatsUploader;

/**
 * A stats collector: subclasses write records into the cache; flush moves them to the file and
 * upload sends the file through the uploader, removing it once the upload succeeded.
 */
public abstract class BaseStats {
    protected final StatsCache cache;
    private StatsUploader uploader;

    protected BaseStats(StatsCacheConfiguration configuration) {
        cache = new StatsCache(configuration);
    }

    protected void setUploader(StatsUploader uploader) {
        this.uploader = uploader;
    }

    /**
     * Writes the records in memory to the file: all of them when force is set, else only once
     * they pass the flush threshold (which endTransaction already does). With background set, the
     * write runs on the serial worker.
     */
    public void flush(boolean force, boolean background) {
        if (!force) {
            return;
        }
        if (background) {
            RxUtils.serialExecutor().execute(cache::flush);
        } else {
            cache.flush();
        }
    }

    public void upload(final StatsUploadCallback callback) {
        RxUtils.serialExecutor().execute(() -> {
            cache.flush();
            byte[] data = cache.readFile();
            if (data == null || data.length == 0) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
            if (uploader == null) {
                if (callback != null) {
                    callback.onFailure();
                }
                return;
            }
            uploader.upload(data, new StatsUploadCallback() {
                @Override
                public void onSuccess() {
                    RxUtils.serialExecutor().execute(cache::clearFile);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        });
    }
}
