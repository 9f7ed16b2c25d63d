// Stand-in for the debug output of the Live2D framework: formatted lines to the debug log.
package com.baidu;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {
    }

    public static void print(String format, Object... args) {
        Log.d("Live2D", String.format(format, args));
    }
}
