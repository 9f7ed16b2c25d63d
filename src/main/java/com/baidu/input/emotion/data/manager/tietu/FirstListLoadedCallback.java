/*
 * Adapts one list result to TieTuManager.onFirstListLoaded. It shares the query result and pending
 * counter with its second-list counterpart, so whichever callback arrives last delivers the filled
 * TieTuQueryResult.
 */
package com.baidu.input.emotion.data.manager.tietu;

import com.baidu.input.skyhandwriting.IResultCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class FirstListLoadedCallback implements IResultCallback {
    private TieTuQueryResult queryResult;
    private AtomicInteger pendingCount;
    private IResultCallback callback;

    FirstListLoadedCallback(TieTuQueryResult queryResult, AtomicInteger pendingCount, IResultCallback callback) {
        this.queryResult = queryResult;
        this.pendingCount = pendingCount;
        this.callback = callback;
    }

    @Override
    public void onResult(Object obj) {
        // The raw result is cast to List unchecked and stored as the first list.
        TieTuManager.onFirstListLoaded(this.queryResult, this.pendingCount, this.callback, (List) obj);
    }
}
