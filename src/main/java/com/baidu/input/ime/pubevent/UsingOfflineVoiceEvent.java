/*
 * Event-bus event that carries an offline flag, set once by the constructor and read through
 * isOffline, and isSticky returns false.
 */
package com.baidu.input.ime.pubevent;

import com.baidu.input.eventbus.IEvent;

public class UsingOfflineVoiceEvent implements IEvent {
    private boolean offline;

    public UsingOfflineVoiceEvent(boolean offline) {
        this.offline = offline;
    }

    public boolean isOffline() {
        return offline;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
