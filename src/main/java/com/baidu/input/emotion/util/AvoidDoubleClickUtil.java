package com.baidu.input.emotion.util;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class AvoidDoubleClickUtil {

    private static final long MIN_INTERVAL = 500L;

    private static long lastClickTime;

    /**
     * True when called again within 500 ms of the last accepted click; only accepted clicks move
     * the mark.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
