/*
 * Holds one Runnable slot that threads can set and fetch, with get and set locking on the holder
 * itself.
 */
package com.baidu;

public class RunnableHolder {
    Runnable runnable;

    public Runnable getRunnable() {
        synchronized(this) {
            return runnable;
        }
    }

    public void setRunnable(Runnable runnable) {
        synchronized(this) {
            this.runnable = runnable;
        }
    }

    public void clearRunnable() {
        runnable = null;
    }
}
