package com.baidu.simeji.util;

import android.util.Log;

import com.baidu.simeji.common.util.BuildConfig;

/**
 * Debug messages, written to the log only in a debug build.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
