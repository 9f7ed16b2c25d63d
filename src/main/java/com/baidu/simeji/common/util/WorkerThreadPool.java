/*
 * Runs background work on one shared executor whose queue hands out tasks by priority, and also
 * keeps a separate cached thread pool that is returned as is. Callers take the single instance
 * from getInstance and submit through execute. Each command is wrapped in a WorkerRunnable, so
 * queued items can be compared and higher-priority ones leave the queue first. The returned
 * wrapper lets a caller cancel a task that has not started yet and check whether it has run.
 */
package com.baidu.simeji.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkerThreadPool implements Executor {
    ////////////////////////////////////////////////////////////////
    // static fields
    public static final int THREAD_NUM;
    private static final WorkerThreadPool INSTANCE;

    static {
        // Capped at four threads whatever the core count: 8 processors give 4 core threads, 2 give
        // 2. It must be assigned before INSTANCE, because the constructor reads it.
        THREAD_NUM = Math.min(Runtime.getRuntime().availableProcessors(), 4);
        INSTANCE = new WorkerThreadPool();
    }

    public static final int MAX_THREAD_NUM = 32;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_HIGH = 10;

    ////////////////////////////////////////////////////////////////
    // fields
    private ExecutorService mThreadPool;
    /**
     * Kept apart from mThreadPool and used only through getCacheTheadPool; execute never submits
     * to it.
     */
    private ExecutorService mCacheTheadPool;

    ////////////////////////////////////////////////////////////////
    // constructor and instance

    public ExecutorService getCacheTheadPool() {
        return mCacheTheadPool;
    }

    private WorkerThreadPool() {
        mThreadPool = new ThreadPoolExecutor(
                THREAD_NUM, MAX_THREAD_NUM,
                30L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new WorkerThreadFactory());
        mCacheTheadPool = Executors.newCachedThreadPool();
    }

    public static WorkerThreadPool getInstance() {
        return INSTANCE;
    }

    ////////////////////////////////////////////////////////////////
    // interface Executor

    @Override
    public void execute(final Runnable command) {
        execute(command, false);
    }

    public WorkerRunnable execute(final Runnable command, boolean highPriority) {
        final WorkerRunnable worker;
        // Wrapping is required because the PriorityBlockingQueue compares its elements, and a
        // plain Runnable could not be compared. A caller-made WorkerRunnable keeps its own
        // priority, and highPriority is then ignored.
        if (!(command instanceof WorkerRunnable)) {
            worker = new WorkerRunnable(command,
                    highPriority ? PRIORITY_HIGH : PRIORITY_NORMAL);
        } else {
            worker = (WorkerRunnable) command;
        }
        if (mThreadPool != null) {
            mThreadPool.execute(worker);
        }
        return worker;
    }

    ////////////////////////////////////////////////////////////////

    public static class WorkerRunnable implements Runnable, Comparable<WorkerRunnable> {
        private Runnable mRunnable;
        private int mPriority;
        /**
         * Volatile so that a cancel or a finish made on one thread is seen by the other thread
         * that reads the flag.
         */
        private volatile boolean mCanceled;
        private volatile boolean mFinished;

        public WorkerRunnable(Runnable runnable, int priority) {
            mRunnable = runnable;
            mPriority = priority;
        }

        public void cancel() {
            mCanceled = true;
        }

        public boolean isCanceled() {
            return mCanceled;
        }

        public boolean isFinished() {
            return mFinished;
        }

        @Override
        public final void run() {
            if (!isCanceled() && mRunnable != null) {
                mRunnable.run();
            }
            mFinished = true;
        }

        @Override
        public int compareTo(WorkerRunnable another) {
            // Lower priority sorts later. A NORMAL (5) task compared with a HIGH (10) one returns
            // 1, so the HIGH task is dequeued first. Every other case, including equal priorities
            // or a null argument, returns -1.
            if (another != null && mPriority < another.mPriority) {
                return 1;
            }
            return -1;
        }
    }

    static final class WorkerThreadFactory implements ThreadFactory {
        private static final String PREFIX = "Simeji-";
        private final AtomicInteger mCounter;
        private final ThreadGroup  mThreadGroup;

        WorkerThreadFactory() {
            mCounter = new AtomicInteger();
            SecurityManager securityManager = System.getSecurityManager();
            if (securityManager != null) {
                mThreadGroup = securityManager.getThreadGroup();
            } else {
                mThreadGroup = Thread.currentThread().getThreadGroup();
            }
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named Simeji-0, Simeji-1 and so on from the shared counter. A stack size
            // of 0 leaves the size to the platform.
            Thread thread = new Thread(mThreadGroup, r, PREFIX + mCounter.getAndIncrement(), 0);
            // A new Thread inherits its daemon flag and priority from the thread that creates it,
            // so both are reset to non-daemon and normal priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

}
