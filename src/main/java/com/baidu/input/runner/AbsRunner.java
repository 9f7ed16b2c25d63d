package com.baidu.input.runner;

/**
 * A job run on its own thread; execute does the work and tells runListener the result under the
 * runner's code.
 */
public abstract class AbsRunner implements Runnable {

    protected IRunListener runListener;
    protected int code;

    protected AbsRunner(IRunListener listener, int code) {
        this.runListener = listener;
        this.code = code;
    }

    public void start() {
        new Thread(this, getClass().getSimpleName()).start();
    }

    @Override
    public final void run() {
        execute();
    }

    protected abstract void execute();
}
