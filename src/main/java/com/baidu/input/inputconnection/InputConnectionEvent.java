package com.baidu.input.inputconnection;

import com.baidu.input.eventbus.IEvent;

/**
 * Posted when the keyboard's input goes to another connection: 1 when a fake editor of the
 * keyboard takes the input, 0 when it goes back to the system's editor.
 */
public class InputConnectionEvent implements IEvent {

    private final int state;

    public InputConnectionEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
