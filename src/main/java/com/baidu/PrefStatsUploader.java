package com.baidu;

import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.manager.PreferenceManager;

/**
 * Uploads the key trace stats once a day while their upload is switched on (preference 1818).
 */
public final class PrefStatsUploader {
    private static final String TIME_KEY = "trace_upload_time";

    private PrefStatsUploader() {
    }

    public static boolean canUpload() {
        return PreferenceManager.defaultPreference.getBoolean(1818, false) && StatsUploadSchedule.isDue(TIME_KEY);
    }

    /**
     * Starts the upload when it is due and returns whether it started; the callback hears its end.
     */
    public static boolean tryUpload(StatsUploadCallback callback) {
        if (!canUpload()) {
            return false;
        }
        StatsUploadSchedule.upload(Stats.get(StatsReporter.class), TIME_KEY, callback);
        return true;
    }
}
