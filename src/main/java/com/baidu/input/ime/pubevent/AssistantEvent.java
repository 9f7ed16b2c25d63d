/*
 * Immutable event that holds one enabled flag, read through isEnabled.
 */
package com.baidu.input.ime.pubevent;

public class AssistantEvent {
    private final boolean enabled;

    public AssistantEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
