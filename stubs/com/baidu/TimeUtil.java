// Stand-in for the clock of the Live2D framework: the wall clock in milliseconds.
package com.baidu;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static long getTimeMSec() {
        return System.currentTimeMillis();
    }
}
