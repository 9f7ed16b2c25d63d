/*
 * A shared event of type 2 that marks the end of idle; getInstance creates it once with
 * double-checked locking on a volatile field, and sendToTarget posts it on the in-process bus.
 */
package com.baidu.input.ime.params.event;

import com.baidu.input.eventbus.InnerEventBus;

public class IdleExitEvent extends BasicEvent {
    private volatile static IdleExitEvent instance;

    public static IdleExitEvent getInstance() {
        if (instance == null) {
            synchronized (IdleExitEvent.class) {
                if (instance == null) {
                    instance = new IdleExitEvent();
                }
            }
        }

        return instance;
    }

    public IdleExitEvent() {
        super(2);
    }

    public void sendToTarget() {
        InnerEventBus.getInstance().post(IdleExitEvent.this);
    }
}
