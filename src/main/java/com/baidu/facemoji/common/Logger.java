/*
 * Wraps android.util.Log with one process-wide minimum level. Each call is dropped, returning 0,
 * when its level is below sLevel. Otherwise it is logged under the fixed tag "Facemoji", with the
 * caller's tag folded into the message as "tag=>msg". setLevel changes the threshold for all later
 * calls.
 */
package com.baidu.facemoji.common;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Logger {

    /**
     * Levels are ordered so a larger value is more severe. LEVEL_OFF is above every logging
     * method's threshold, so setting it suppresses all of them.
     */
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;
    public static final int LEVEL_OFF = 6;

    public static final boolean DEBUG = false;

    /**
     * Marks int parameters that take the LEVEL_ constants. With SOURCE retention it is not kept in
     * class files and nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LEVEL {
    }

    private static final String TAG = "Facemoji";

    /**
     * Starts at LEVEL_VERBOSE, so every call logs until setLevel raises it.
     */
    private static int sLevel = LEVEL_VERBOSE;

    private Logger() {}

    public static void setLevel(@LEVEL int level) {
        sLevel = level;
    }

    /**
     * True when a message at this level would pass the threshold. For example, with sLevel at
     * LEVEL_WARN (4), LEVEL_DEBUG (2) gives false and LEVEL_ERROR (5) gives true.
     */
    public static boolean isLoggable(@LEVEL int level) {
        return level >= sLevel;
    }

    public static int v(String tag, String msg) {
        return sLevel > LEVEL_VERBOSE ? 0 : Log.v(TAG, msg(tag, msg));
    }

    public static int v(String tag, String msg, Throwable tr) {
        return sLevel > LEVEL_VERBOSE ? 0 : Log.v(TAG, msg(tag, msg), tr);
    }

    public static int d(String tag, String msg) {
        return sLevel > LEVEL_DEBUG ? 0 : Log.d(TAG, msg(tag, msg));
    }

    public static int d(String tag, String msg, Throwable tr) {
        return sLevel > LEVEL_DEBUG ? 0 : Log.d(TAG, msg(tag, msg), tr);
    }

    public static int i(String tag, String msg) {
        return sLevel > LEVEL_INFO ? 0 : Log.i(TAG, msg(tag, msg));
    }

    public static int i(String tag, String msg, Throwable tr) {
        return sLevel > LEVEL_INFO ? 0 : Log.i(TAG, msg(tag, msg), tr);
    }

    public static int w(String tag, String msg) {
        return sLevel > LEVEL_WARN ? 0 : Log.w(TAG, msg(tag, msg));
    }

    public static int w(String tag, String msg, Throwable tr) {
        return sLevel > LEVEL_WARN ? 0 : Log.w(TAG, msg(tag, msg), tr);
    }

    public static int w(String tag, Throwable tr) {
        return sLevel > LEVEL_WARN ? 0 : Log.w(TAG, msg(tag, ""), tr);
    }

    public static int e(String tag, String msg) {
        return sLevel > LEVEL_ERROR ? 0 : Log.e(TAG, msg(tag, msg));
    }

    public static int e(String tag, String msg, Throwable tr) {
        return sLevel > LEVEL_ERROR ? 0 : Log.e(TAG, msg(tag, msg), tr);
    }

    /**
     * wtf shares the LEVEL_ERROR threshold, so only LEVEL_OFF silences it.
     */
    public static int wtf(String tag, String msg) {
        return sLevel > LEVEL_ERROR ? 0 : Log.wtf(TAG, msg(tag, msg));
    }

    public static int wtf(String tag, Throwable tr) {
        return sLevel > LEVEL_ERROR ? 0 : Log.wtf(TAG, msg(tag, ""), tr);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return sLevel > LEVEL_ERROR ? 0 : Log.wtf(TAG, msg(tag, msg), tr);
    }

    /**
     * Not filtered by level. The trace text is prefixed with "Facemoji=>".
     */
    public static String getStackTraceString(Throwable tr) {
        return msg(TAG, Log.getStackTraceString(tr));
    }

    /**
     * A null tag or msg becomes the text "null" through string concatenation.
     */
    private static String msg(String tag, String msg) {
        return tag + "=>" + msg;
    }
}
