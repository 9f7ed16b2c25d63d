/*
 * Non-sticky event carrying a single search type integer.
 */
package com.baidu.input.ime.searchservice.event;

import com.baidu.input.eventbus.IEvent;

public class SearchTypeChangeEvent implements IEvent {
    private final int type;

    /**
     * Six labels with an empty entry at index 0; the constructor does not check its type against
     * this array.
     */
    public static final String[] TYPE_NAMES = {
        "", "Web", "Image", "Emoji", "Video", "Translate",
    };

    public SearchTypeChangeEvent(int type) {
        this.type = type;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    public int getType() {
        return type;
    }
}
