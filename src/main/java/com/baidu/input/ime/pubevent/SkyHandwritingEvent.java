/*
 * Immutable event that holds one enabled flag, set once in the constructor and read through
 * isEnabled.
 */
package com.baidu.input.ime.pubevent;

public class SkyHandwritingEvent {

    private final boolean enabled;

    public SkyHandwritingEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
