/*
 * Immutable event that holds one enabled flag, set once in the constructor and read through
 * isEnabled.
 */
package com.baidu.input.ime.pubevent;

public class SmartReplyEmotionEvent {

    private final boolean enabled;

    public SmartReplyEmotionEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
