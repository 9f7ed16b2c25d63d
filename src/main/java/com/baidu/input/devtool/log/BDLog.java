package com.baidu.input.devtool.log;

import android.util.Log;

/**
 * The app's log: messages go to logcat under the given tag, or under "BDLog" when none is given.
 */
public final class BDLog {
    private static final String TAG = "BDLog";

    private BDLog() {
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Throwable e) {
        Log.d(TAG, String.valueOf(e), e);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(Throwable e) {
        Log.i(TAG, String.valueOf(e), e);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void printStackTrace(String tag, Throwable e) {
        Log.w(tag, String.valueOf(e), e);
    }

    public static void logException(String tag, Throwable e) {
        printStackTrace(tag, e);
    }

    public static void logThrowable(String tag, Throwable e) {
        printStackTrace(tag, e);
    }
}
