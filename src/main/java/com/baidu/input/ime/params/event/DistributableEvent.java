/*
 * Base for events that can be called off; the idle distributor stops sending once isCanceled
 * returns true.
 */
package com.baidu.input.ime.params.event;

public abstract class DistributableEvent extends BasicEvent {
    public DistributableEvent(int eventType) {
        super(eventType);
    }

    /**
     * @return true表示事件不再需要发送
     */
    abstract boolean isCanceled();
}
