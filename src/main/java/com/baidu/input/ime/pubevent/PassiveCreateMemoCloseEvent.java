/*
 * Plain event that holds one public, mutable closed flag set by its constructor.
 */
package com.baidu.input.ime.pubevent;

public class PassiveCreateMemoCloseEvent {
    public boolean closed;
    public PassiveCreateMemoCloseEvent(boolean closed) {
        this.closed = closed;
    }
}
