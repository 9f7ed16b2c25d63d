/*
 * Idle-state event of type 1; it counts as cancelled whenever idle is false, which it is until
 * setIdle(true) is called.
 */
package com.baidu.input.ime.params.event;

public class IdleEvent extends DistributableEvent {
    private boolean idle = false;

    public IdleEvent() {
        super(1);
    }

    public boolean isIdle() {
        return idle;
    }

    @Override
    boolean isCanceled() {
        return !idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }
}
