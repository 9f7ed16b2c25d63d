/*
 * Plain event that holds one public, mutable updated flag set by its constructor.
 */
package com.baidu.input.ime.pubevent;

public class VoiceUpdateEvent {
    public boolean updated;

    public VoiceUpdateEvent(boolean updated) {
        this.updated = updated;
    }
}
