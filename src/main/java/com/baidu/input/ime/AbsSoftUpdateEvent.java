package com.baidu.input.ime;

import com.baidu.input.eventbus.IEvent;

/**
 * Posted each time the soft keyboard view has drawn; carries no data.
 */
public class AbsSoftUpdateEvent implements IEvent {
    @Override
    public boolean isSticky() {
        return false;
    }
}
