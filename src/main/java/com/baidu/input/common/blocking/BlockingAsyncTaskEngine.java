package com.baidu.input.common.blocking;

import com.baidu.input.common.rx.RxUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another on the serial worker; each execute hands back a waiter for its task.
 */
public class BlockingAsyncTaskEngine {
    public IWaiter execute(final Runnable task) {
        final CountDownLatch done = new CountDownLatch(1);
        RxUtils.serialExecutor().execute(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        return new IWaiter() {
            @Override
            public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
                return done.await(timeout, unit);
            }

            @Override
            public boolean isDone() {
                return done.getCount() == 0;
            }
        };
    }
}
