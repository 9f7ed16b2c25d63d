// Stand-in for the speech recognition SDK; it hears nothing and reports no result.
package com.baidu.speech.utils;

public class LogUtil {

    private static int level;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }
}
