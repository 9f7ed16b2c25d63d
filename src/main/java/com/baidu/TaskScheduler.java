package com.baidu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the template tasks of one loader, one after another on its own thread.
 */
class TaskScheduler {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    TaskScheduler(ViewCreatorConfig config) {
    }

    void submit(Runnable task) {
        executor.execute(task);
    }

    void shutdown() {
        executor.shutdownNow();
    }
}
