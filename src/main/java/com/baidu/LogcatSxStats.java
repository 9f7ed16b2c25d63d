package com.baidu;

/**
 * The handwriting trace log: the encoded points of each recognised handwriting input.
 */
public class LogcatSxStats extends LogcatStats {
    private static final int TYPE_TRACE = 1;

    public LogcatSxStats() {
        super("logcatsx", (short) 4);
    }

    public void append(byte[] traces) {
        write(TYPE_TRACE, traces);
    }
}
