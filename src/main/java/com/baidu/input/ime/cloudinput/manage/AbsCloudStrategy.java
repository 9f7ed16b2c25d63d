/*
 * Abstract base for a cloud-request strategy whose results have type T. The callback, request type
 * and strategy id are fixed at construction. Subclasses supply the hooks for preparing, skipping,
 * building text, handling input, returning and announcing results, and the request delay.
 */
package com.baidu.input.ime.cloudinput.manage;

import com.baidu.input.ime.inputbar.InputBarState;

public abstract class AbsCloudStrategy<T> {

    protected ICloudCallback<T> callback;
    protected int requestType;
    protected int strategyId;

    public AbsCloudStrategy(ICloudCallback<T> callback, int _requestType, int _strategyId) {
        this.callback = callback;
        requestType = _requestType;
        strategyId = _strategyId;
    }

    /**
     * Returns the request type given at construction; final, so no subclass can report a different
     * mode.
     */
    public final int getCloudMode() {
        return requestType;
    }

    public final int getStrategyId() {
        return strategyId;
    }

    public abstract void prepareRequest();

    public abstract boolean shouldSkip();

    public abstract String buildText(InputBarState inputBarState);

    public abstract void onInput(String s);

    public abstract T[] getResults();

    public abstract void notifyResult();

    /**
     * Does nothing by default, so a subclass need not react to state changes.
     */
    public void handleState(byte state) {
        // For Override
    }

    public abstract int getDelayTime();

    /**
     * Default display mode of 1; CandidateStrategy returns its own constructor argument instead.
     */
    public int getMode() {
        return 1;
    }
}
