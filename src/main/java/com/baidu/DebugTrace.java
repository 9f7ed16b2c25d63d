package com.baidu;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public final class DebugTrace {
    public static boolean debugEnabled = false;
    public static void initDebug() {
    }
    public static void releaseDebug() {
    }

    // Returns an empty string when any cause is an UnknownHostException.
    public static String getStackTrace(Throwable tr) {
        if(tr == null) {
            return "";
        } else {
            // Walks the whole cause chain, so an UnknownHostException at any depth suppresses the
            // entire trace.
            for(Throwable cause = tr; cause != null; cause = cause.getCause()) {
                if(cause instanceof UnknownHostException) {
                    return "";
                }
            }

            StringWriter stringWriter = new StringWriter();
            tr.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.toString();
        }
    }

    /**
     * Prints only while this class's debugEnabled is set, which is separate from
     * ImeState.debugEnabled.
     */
    public static void logThrowable(Throwable e) {
        if(debugEnabled) {
            e.printStackTrace();
        }

    }
}
