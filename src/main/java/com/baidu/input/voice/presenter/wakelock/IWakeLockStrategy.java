/*
 * Two-call contract for taking and letting go of a wake lock, implemented here by
 * DefaultWakeLockStrategy and EmptyWakeLockStrategy.
 */
package com.baidu.input.voice.presenter.wakelock;

public interface IWakeLockStrategy {
    void acquire();
    void release();
}
