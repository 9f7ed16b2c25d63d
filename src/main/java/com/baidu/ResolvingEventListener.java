/*
 * Event listener that also resolves an event, data and query to a string.
 */
package com.baidu;

public interface ResolvingEventListener extends WebViewEventListener {

    String resolve(String event, String data,String query);
}
