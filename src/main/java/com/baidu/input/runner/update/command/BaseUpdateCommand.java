/*
 * Template shared by the update commands. execute resets state, runs performUpdate, then blocks
 * until signalDone has been called getTaskCount times or five seconds pass. A count of zero or
 * less creates no latch, so for such commands the wait and signalDone do nothing.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.runner.update.IUpdateCommand;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseUpdateCommand implements IUpdateCommand {

    protected final Context context;
    private CountDownLatch latch;
    private volatile AtomicBoolean finished = new AtomicBoolean(false);

    public BaseUpdateCommand(Context context) {
        this.context = context;
    }

    @Override
    public final void execute() {
        resetState();
        performUpdate();
        awaitCompletion();
    }

    protected final void resetState() {
        finished.set(false);
        if (getTaskCount() > 0) {
            latch = new CountDownLatch(getTaskCount());
        }
    }

    protected final void awaitCompletion() {
        if (latch == null) {
            finished.set(true);
            return;
        }
        // Wait at most 5 seconds for the callbacks
        try {
            // The boolean result is ignored, so a timeout ends the wait the same way as every
            // callback arriving does.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return;
        } finally {
            finished.set(true);
        }
    }

    protected final void signalDone() {
        if (latch != null) {
            if (0 >= latch.getCount()) {
            }
            // countDown on an exhausted latch is a no-op, so extra callbacks beyond the count
            // change nothing.
            latch.countDown();
        }
    }

    protected abstract void performUpdate();

    protected abstract int getTaskCount();
}
