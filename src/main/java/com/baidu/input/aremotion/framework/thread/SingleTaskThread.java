package com.baidu.input.aremotion.framework.thread;

/**
 * Worker that processes only the newest frame: frames notified while one is processed merge into
 * one pass. Interrupting the thread ends it.
 */
public abstract class SingleTaskThread extends Thread {

    private boolean framePending;
    private boolean exitRequested;

    public void notifyNewFrame() {
        synchronized (this) {
            framePending = true;
            notifyAll();
        }
    }

    /**
     * Drops a frame that was notified but not yet processed.
     */
    public void resetFrame() {
        synchronized (this) {
            framePending = false;
        }
    }

    @Override
    public void run() {
        while (true) {
            boolean frame;
            synchronized (this) {
                while (!framePending && !exitRequested) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        exitRequested = true;
                    }
                }
                if (exitRequested) {
                    break;
                }
                frame = framePending;
                framePending = false;
            }
            if (frame) {
                processFrame();
            }
        }
        onExit();
    }

    protected abstract void processFrame();

    protected abstract void onExit();
}
