/*
 * Plain event that holds one public, mutable closed flag set by its constructor.
 */
package com.baidu.input.ime.pubevent;

public class GreetingCardCloseEvent {
    public boolean closed;

    public GreetingCardCloseEvent(boolean closed) {
        this.closed = closed;
    }
}
