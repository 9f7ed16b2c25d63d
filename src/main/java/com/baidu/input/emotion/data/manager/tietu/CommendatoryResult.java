/*
 * Pairs the keyword list built by loadCommendatory, with any saved search-history keyword first,
 * with a flag saying whether that history entry is present.
 */
package com.baidu.input.emotion.data.manager.tietu;

import java.util.List;

public class CommendatoryResult {
    private final List<String> items;
    private final boolean historyPresent;

    public CommendatoryResult(List<String> items, boolean historyPresent) {
        this.items = items;
        this.historyPresent = historyPresent;
    }

    public List<String> getItems() {
        return items;
    }

    public boolean isHistoryPresent() {
        return historyPresent;
    }
}
