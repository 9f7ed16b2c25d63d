package com.baidu;

import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventArgs;

/**
 * Async events carry the message what code and sync events an event id. Both receive the same
 * argument type.
 */
public interface SailorEventListener {

    /**
     * 异步回调事件
     *
     * @param what 消息的what参数
     * @param data 事件数据
     */
    public void onSailorAsyncEventReceived(int what, BdSailorEventArgs<?> data);


    /**
     * 同步执行的事件
     *
     * @param eventId 事件id
     * @param data    事件数据
     */
    public void onSailorEventReceived(int eventId, BdSailorEventArgs<?> data);


    /**
     * 返回一个判断当前事件是否处理的意图
     */
    public EventIntent getEventIntent();

    /**
     * 返回当前listener的启用状态
     */
    public boolean isEnable();

}
