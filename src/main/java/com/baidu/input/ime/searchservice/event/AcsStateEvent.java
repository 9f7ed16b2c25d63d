/*
 * Immutable, non-sticky event carrying a state byte and an optional result string; the
 * one-argument constructor leaves the result null.
 */
package com.baidu.input.ime.searchservice.event;

import com.baidu.input.eventbus.IEvent;

public class AcsStateEvent implements IEvent {
    private final byte state;
    private final String result;

    public AcsStateEvent(byte state) {
        this(state, null);
    }

    public AcsStateEvent(byte state, String result) {
        this.state = state;
        this.result = result;
    }

    public byte getState() {
        return state;
    }

    public String getResult() {
        return result;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
