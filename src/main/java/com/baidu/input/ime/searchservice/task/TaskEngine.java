package com.baidu.input.ime.searchservice.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the search panel's tasks one after another off the main thread, until shutdown.
 */
public class TaskEngine {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void submit(CommonTask task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
