package com.baidu.input.common.blocking;

import java.util.concurrent.TimeUnit;

/**
 * Lets a caller wait for a task that runs elsewhere.
 */
public interface IWaiter {
    /**
     * Waits at most the given time; returns whether the task has ended.
     */
    boolean await(long timeout, TimeUnit unit) throws InterruptedException;

    boolean isDone();
}
