/*
 * Non-sticky event with no payload, so posting it is the whole signal.
 */
package com.baidu.input.ime.searchservice.event;

import com.baidu.input.eventbus.IEvent;

public class CommendationChangeEvent implements IEvent {

    public CommendationChangeEvent() {

    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
