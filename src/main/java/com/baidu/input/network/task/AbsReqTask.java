/*
 * Base for request tasks that ReqManager runs under an int key. Subclasses supply start, stop and
 * getFailCode from IRequestCommand, plus isValid. ReqManager drives them through the
 * package-private begin and end, which also flip the running flag. While working, a subclass
 * reports through notifyStarted, notifyProgress and finish, which send states 1, 2 and 3 to the
 * single TaskListener. finish also removes the task from ReqManager. Progress is stored raw and
 * scaled into a configurable sub-range when read.
 */
package com.baidu.input.network.task;

import android.content.Context;

import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsReqTask implements IReqConsts, IRequestCommand {

    public static interface TaskListener {
        public void onTaskStateChanged(AbsReqTask task, int state);
    }

    private TaskListener listener;
    private Object tag;
    /**
     * Stays -1 until one of the start methods assigns the ReqManager key; cancel and finish pass
     * it to ReqManager.deactivate.
     */
    private int key = -1;
    /**
     * Raw progress as last reported by the subclass; getProgress maps it into
     * minProgress..maxProgress.
     */
    private int mProgress = 0;
    private boolean succeeded = false;
    private AtomicBoolean running = new AtomicBoolean(false);
    private int minProgress = 0;
    private int maxProgress = 100;

    public void setListener(TaskListener listner) {
        this.listener = listner;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public int getKey() {
        return key;
    }

    public void startByKey(int key) {
        this.key = key;
        ReqManager.activate(key, this);
    }

    /**
     * Refreshes Global.networkType first so the check uses the current network state. If netType is at
     * least versionCode, the task runs now. Otherwise ReqManager.registerContextTask takes it with the
     * same threshold.
     */
    public void startIfVersion(int key, int versionCode, Context context) {
        this.key = key;
        NetworkStateUtils.refreshNetworkState(context);
        if (Global.networkType >= versionCode) {
            ReqManager.activate(key, this);
        } else {
            ReqManager.registerContextTask(context, this, versionCode);
        }
    }

    /**
     * Works like startIfVersion, except that a deferred task is registered with retryVersion
     * rather than with the threshold used for the immediate check.
     */
    public void startIfVersionOrQueue(
            int key, int minVersion, int retryVersion, Context context) {
        this.key = key;
        NetworkStateUtils.refreshNetworkState(context);
        if (Global.networkType >= minVersion) {
            ReqManager.activate(key, this);
        } else {
            ReqManager.registerContextTask(context, this, retryVersion);
        }
    }

    /**
     * Removes the task from ReqManager, then runs end, so stop is called and isRunning turns
     * false; no state is sent to the listener.
     */
    public void cancel() {
        ReqManager.deactivate(key, this);
        end();
    }

    private void notifyListener(int state) {
        if (listener != null) {
            listener.onTaskStateChanged(this, state);
        }
    }

    protected void notifyStarted() {
        notifyListener(1);
    }

    protected void notifyProgress(int progress) {
        this.mProgress = progress;
        notifyListener(2);
    }

    protected void finish(boolean isSucceeded) {
        // Running is cleared and the result stored before notifying, so a listener that reads
        // isRunning or isSucceeded in its callback sees the final values.
        running.set(false);
        this.succeeded = isSucceeded;
        notifyListener(3);
        ReqManager.deactivate(key, this);
    }

    public void setProgressRange(int min, int max) {
        // A pair with either bound outside 0..100 is ignored, and the previous range is kept.
        if (min >= 0 && min <= 100 && max >= 0 && max <= 100) {
            minProgress = min;
            maxProgress = max;
        }
    }

    /**
     * Example: with range 20..60, a raw value of 50 gives 20 + 40*50/100 = 40; a negative raw
     * value gives 20, and 100 or more gives 60.
     */
    private int scaleProgress(int progress) {
        if (progress < 0) {
            return minProgress;
        } else if (progress >= 100) {
            return maxProgress;
        } else {
            final int delta = maxProgress - minProgress;
            return minProgress + delta * progress / 100;
        }
    }

    public int getProgress() {
        return scaleProgress(mProgress);
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public boolean isRunning() {
        return running.get();
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public abstract boolean isValid();

    synchronized void begin() {
        running.set(true);
        start();
    }

    synchronized void end() {
        stop();
        running.set(false);
    }

}
