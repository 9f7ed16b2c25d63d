package com.baidu;

import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;

/**
 * Uploads the long log once a day.
 */
public final class TimedStatsUploader {
    private static final String TIME_KEY = "long_log_upload_time";

    private TimedStatsUploader() {
    }

    public static boolean canUpload() {
        return StatsUploadSchedule.isDue(TIME_KEY);
    }

    /**
     * Starts the upload when it is due and returns whether it started; the callback hears its end.
     */
    public static boolean tryUpload(StatsUploadCallback callback) {
        if (!canUpload()) {
            return false;
        }
        StatsUploadSchedule.upload(Stats.get(LogcatSuStats.class), TIME_KEY, callback);
        return true;
    }
}
