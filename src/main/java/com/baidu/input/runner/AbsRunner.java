package com.baidu.input.runner;

/**
 * A job run on its own thread; execute does the work and tells runListener the result under the
 * runner's code.
 */
public abstract class AbsRunner implements Runnable {

    private static volatile int running;

    protected IRunListener runListener;
    protected int code;

    protected AbsRunner(IRunListener listener, int code) {
        this.runListener = listener;
        this.code = code;
    }

    public void start() {
        new Thread(this, getClass().getSimpleName()).start();
    }

    /**
     * True while no runner is at work, so that a background job does not start beside another.
     */
    public static boolean canRun() {
        return running == 0;
    }

    @Override
    public final void run() {
        synchronized (AbsRunner.class) {
            running++;
        }
        try {
            execute();
        } finally {
            synchronized (AbsRunner.class) {
                running--;
            }
        }
    }

    protected abstract void execute();
}
