package com.baidu.aiboard;

/**
 * One input session of the service: active from the start of the input view until it finishes.
 * cloudTimestamp is the low 24 bits of the clock when the last cloud result of the session was
 * applied.
 */
public final class ImeSession {
    public int cloudTimestamp;
    private boolean active;

    public boolean isActive() {
        return active;
    }

    void start() {
        active = true;
    }

    void finish() {
        active = false;
    }
}
