/*
 * Non-sticky event carrying one vertical scroll offset, which getScrollY returns unchanged.
 */
package com.baidu.input.ime.searchservice.event;

import com.baidu.input.eventbus.IEvent;

public class SearchTypeScrollEvent implements IEvent {

    int scrollY;

    public SearchTypeScrollEvent(int y) {
        scrollY = y;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    public int getScrollY() {
        return scrollY;
    }
}
