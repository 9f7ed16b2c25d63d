/*
 * No-op strategy: acquire and release both return without any effect.
 */
package com.baidu.input.voice.presenter.wakelock;

public class EmptyWakeLockStrategy implements IWakeLockStrategy {
    @Override
    public void acquire() {
        //nothing
    }

    @Override
    public void release() {
        //nothing
    }
}
