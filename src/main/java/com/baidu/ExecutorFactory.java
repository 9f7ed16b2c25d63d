package com.baidu;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pools that keep coreSize threads and grow to maxSize while the queue of waiting tasks is full;
 * threads above the core size end after 30 s idle.
 */
public final class ExecutorFactory {

    private static final int QUEUE_CAPACITY = 64;

    private ExecutorFactory() {
    }

    public static Executor createExecutor(int coreSize, int maxSize) {
        return new ThreadPoolExecutor(coreSize, maxSize, 30L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(QUEUE_CAPACITY));
    }
}
