package com.baidu.input.eventbus;

public interface IEvent {

    /**
     * A sticky event is kept by the bus after posting and handed to later sticky subscribers.
     */
    boolean isSticky();
}
