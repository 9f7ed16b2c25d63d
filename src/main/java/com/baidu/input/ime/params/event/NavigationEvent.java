/*
 * Non-sticky bus event that stores a state integer, set through setState.
 */
package com.baidu.input.ime.params.event;

import com.baidu.input.eventbus.IEvent;

public class NavigationEvent implements IEvent {
    private int mState;

    public void setState(int state) {
        mState = state;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
