package com.baidu;

/**
 * The long log: committed text, keyboard changes and voice results, uploaded from the developer
 * screen.
 */
public class LogcatSuStats extends LogcatStats {

    public LogcatSuStats() {
        super("logcatsu", (short) 3);
    }

    public void record(int type, String text) {
        write(type, text);
    }

    public void appendLog(int type, String text, String decoderType) {
        write(type, text + "|" + decoderType);
    }
}
