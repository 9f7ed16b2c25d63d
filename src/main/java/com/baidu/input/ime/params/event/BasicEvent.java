/*
 * Base event for the bus: holds one integer event type, is equal only to an object of exactly the
 * same runtime class with the same type, hashes to that type, and is never sticky.
 */
package com.baidu.input.ime.params.event;

import com.baidu.input.eventbus.IEvent;

public class BasicEvent implements IEvent {
    public int eventType;

    public BasicEvent(int eventType) {
        this.eventType = eventType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BasicEvent that = (BasicEvent) o;
        return eventType == that.eventType;
    }

    @Override
    public int hashCode() {
        return eventType;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
