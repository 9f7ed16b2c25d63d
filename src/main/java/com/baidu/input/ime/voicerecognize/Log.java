/*
 * Holds a timestamp and a text, readable through two getters.
 */
package com.baidu.input.ime.voicerecognize;

public class Log {

    private long time;

    private String text;

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
