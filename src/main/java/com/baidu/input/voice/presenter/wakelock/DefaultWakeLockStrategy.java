/*
 * Wraps a PowerManager wake lock field. acquire takes the lock only when it is not already held;
 * release lets it go only when held and then drops the reference.
 */
package com.baidu.input.voice.presenter.wakelock;

import android.os.PowerManager;

public class DefaultWakeLockStrategy implements IWakeLockStrategy {

    private PowerManager.WakeLock wakeLock;

    @Override
    public void acquire() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // With the reference cleared, later acquire and release calls do nothing.
        wakeLock = null;
    }
}
