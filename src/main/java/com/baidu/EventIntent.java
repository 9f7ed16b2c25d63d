/*
 * Event filter whose default accepts every event; subclasses can narrow it.
 */
package com.baidu;

public class EventIntent {

    /**
     * 默认“总是”处理事件
     */
    public boolean shouldHandle(EventData data, int eventId) {
        return true;
    }
}
