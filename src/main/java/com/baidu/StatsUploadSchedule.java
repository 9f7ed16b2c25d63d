package com.baidu;

import com.baidu.input.common.stats.BaseStats;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.manager.PreferenceManager;

/**
 * Uploads one stats log at most once a day; the time of the last successful upload is kept in
 * the preferences under the given key.
 */
final class StatsUploadSchedule {
    private static final long INTERVAL = 24L * 60 * 60 * 1000;

    private StatsUploadSchedule() {
    }

    static boolean isDue(String timeKey) {
        long last = PreferenceManager.defaultPreference.getLong(timeKey, 0L);
        long now = System.currentTimeMillis();
        return now - last >= INTERVAL || now < last;
    }

    static void upload(BaseStats stats, final String timeKey, final StatsUploadCallback callback) {
        stats.flush(true, false);
        stats.upload(new StatsUploadCallback() {
            @Override
            public void onSuccess() {
                PreferenceManager.defaultPreference.putLong(timeKey, System.currentTimeMillis()).apply();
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
    }
}
