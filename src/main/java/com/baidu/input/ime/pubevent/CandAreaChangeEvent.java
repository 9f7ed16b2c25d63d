/*
 * Event-bus event that carries an int area value fixed at construction, and isSticky returns
 * false.
 */
package com.baidu.input.ime.pubevent;

import com.baidu.input.eventbus.IEvent;

public class CandAreaChangeEvent implements IEvent {
    /**
     * Only the constructor sets this value, because the class has no setter.
     */
    private int area;

    public CandAreaChangeEvent(int area) {
        this.area = area;
    }

    public int getArea() {
        return area;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
