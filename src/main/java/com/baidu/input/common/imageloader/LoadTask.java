package com.baidu.input.common.imageloader;

/**
 * A started load. Once cancelled, its result reaches neither the target nor the listener.
 */
public class LoadTask {
    private volatile boolean cancelled;
    private volatile boolean finished;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void finish() {
        finished = true;
    }

    boolean isFinished() {
        return finished;
    }
}
