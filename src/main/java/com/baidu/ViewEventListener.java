/*
 * Callbacks around a view's work: start, text messages in between, and finish.
 */
package com.baidu;

public interface ViewEventListener {
    void onStart();

    void onMessage(String message);

    void onFinish();
}
