package com.baidu;

import com.baidu.input.theme.ThemeInfo;
import com.baidu.input.theme.SkinThemeApplyHelper;

/**
 * Trace log of failures, each a code and a message, kept in its own statistics file. Some entry
 * points keep only the codes of their own range; the discard ones keep nothing.
 */
public class ThemeStatLogger {

    private static final int CODE_THEME_STATE = 257;
    private static final int CODE_THEME_APPLY = 258;
    private static final int CODE_THEME_DOWNLOAD = 259;

    private static final StatisticsManager2 TRACE = new StatisticsManager2("trace_log");

    public static void log(int code, String message) {
        TRACE.record(code, message);
    }

    public static void e(int code, String message) {
        log(code, message);
    }

    public static void reportError(int code, String message) {
        log(code, message);
    }

    public static void logDeviceInfo(int code, String message) {
        log(code, message);
    }

    public static void record(int code, long value) {
        log(code, String.valueOf(value));
    }

    public static void logIfBetween1280And1536(int code, String message) {
        if (code >= 1280 && code < 1536) {
            log(code, message);
        }
    }

    public static void logIfBetween1792And2048(int code, String message) {
        if (code >= 1792 && code < 2048) {
            log(code, message);
        }
    }

    public static void logIfAbove3072(int code, String message) {
        if (code >= 3072) {
            log(code, message);
        }
    }

    public static void discardLog(int code, String message) {
    }

    public static void discardLogAlt(int code, String message) {
    }

    public static void logPermission(int code, String requestDay) {
        if (code != 0) {
            log(code, requestDay);
        }
    }

    public static void logThemeState(String message) {
        log(CODE_THEME_STATE, message);
    }

    public static void logThemeApply(int error, ThemeInfo themeInfo, String exception) {
        if (error != 0) {
            log(CODE_THEME_APPLY, error + "_" + themeInfo + "_" + exception);
        }
    }

    public static void logDownloadResult(SkinThemeApplyHelper.DownloadResponse response) {
        if (response.mErrorCode != 0) {
            log(CODE_THEME_DOWNLOAD, response.mErrorCode + "_" + response.errorMessage);
        }
    }

    public static void save() {
        TRACE.saveWithoutCallback(false, false);
    }
}
