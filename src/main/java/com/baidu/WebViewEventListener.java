/*
 * Callback interface notified with an event name, data and query.
 */
package com.baidu;

public interface WebViewEventListener {

    /**
     * 当发生某个事件时回调
     */
    void onEvent(String event, String data, String query);
}
