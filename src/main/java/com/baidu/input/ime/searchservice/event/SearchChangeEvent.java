/*
 * Non-sticky event reporting a move from one search type to another; both integers are stored as
 * given and read back through the getters.
 */
package com.baidu.input.ime.searchservice.event;

import com.baidu.input.eventbus.IEvent;

public class SearchChangeEvent implements IEvent {

    private int fromType;
    private int toType;

    public SearchChangeEvent(int fromType, int toType) {
        this.fromType = fromType;
        this.toType = toType;
    }

    public int getFromType() {
        return fromType;
    }

    public int getToType() {
        return toType;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
