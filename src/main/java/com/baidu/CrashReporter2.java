package com.baidu;

import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.pub.Global;

/**
 * Uploads the crash logs that the app has written.
 */
public final class CrashReporter2 {
    private CrashReporter2() {
    }

    public static void upload(StatsUploadCallback callback) {
        new CrashLogUploadTask().upload(Global.getAppContext(), callback);
    }
}
