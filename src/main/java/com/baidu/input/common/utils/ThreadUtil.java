package com.baidu.input.common.utils;

import android.os.Looper;

/**
 * <pre>
 *     desc   : 线程工具
 * </pre>
 */

public class ThreadUtil {

    /**
     * Ensure the current thread is the thread handling UI interactions.
     */
    public static void checkMainThread() {
        if (!isMainThread()) {
            // Throws IllegalArgumentException, so callers must catch that type.
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    /**
     * Whether this thread is the current thread that is responsible for
     * handling UI interactions.
     *
     * @see #checkMainThread()
     */
    public static boolean isMainThread() {
        // On a thread without a Looper, myLooper() is null, so this is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
