/*
 * Event that carries one byte type, given to the constructor and read back with getType; isSticky
 * always returns false.
 */
package com.baidu.input.ime.inputbar;

import com.baidu.input.eventbus.IEvent;

public class InputBarVisibleChangeEvent implements IEvent {
    protected byte type;

    public InputBarVisibleChangeEvent(byte type) {
        super();
        this.type = type;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    public byte getType() {
        return type;
    }
}
