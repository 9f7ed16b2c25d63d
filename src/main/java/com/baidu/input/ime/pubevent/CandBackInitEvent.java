/*
 * Event-bus event with no payload, so its type alone carries the meaning, and isSticky returns
 * false.
 */
package com.baidu.input.ime.pubevent;

import com.baidu.input.eventbus.IEvent;

public class CandBackInitEvent implements IEvent {

    @Override
    public boolean isSticky() {
        return false;
    }
}
