package com.baidu.input.meeting.poll;

import android.os.Handler;

/**
 * Runs its executor on the handler, one poll at a time: the executor calls scheduleNext when a
 * poll is done, and the next one runs after the interval unless the task was stopped.
 */
public class PollingTask implements Runnable {
    private static final long INTERVAL = 1000;

    private Handler handler;
    private TaskExecutor executor;
    private volatile boolean running;
    private volatile boolean stopAfterPending;
    private volatile boolean lastPoll;

    public interface TaskExecutor {
        void execute(PollingTask task);
    }

    public PollingTask setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public PollingTask setExecutor(TaskExecutor executor) {
        this.executor = executor;
        return this;
    }

    public void start() {
        running = true;
        stopAfterPending = false;
        handler.post(this);
    }

    public void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(this);
        }
    }

    /**
     * Lets one more poll run, so that what is queued is sent, then stops.
     */
    public void stopAfterPending() {
        stopAfterPending = true;
    }

    public void scheduleNext() {
        if (!running || handler == null) {
            return;
        }
        if (lastPoll) {
            running = false;
            return;
        }
        handler.postDelayed(this, INTERVAL);
    }

    @Override
    public void run() {
        if (running && executor != null) {
            lastPoll = stopAfterPending;
            executor.execute(this);
        }
    }
}
