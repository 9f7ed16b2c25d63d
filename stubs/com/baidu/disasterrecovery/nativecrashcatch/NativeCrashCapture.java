package com.baidu.disasterrecovery.nativecrashcatch;

import com.baidu.CrashDumpListener;

/**
 * Stand-in for the native crash catcher library, which installs signal handlers that write a
 * dump into the directory and tell the listener. Without the native library no native crash is
 * caught, so the listener is never called.
 */
public final class NativeCrashCapture {
    private NativeCrashCapture() {
    }

    public static void init(String dirPath, CrashDumpListener crashDumpListener) {
    }
}
