/*
 * Plain event that holds one public, mutable notify flag set by its constructor.
 */
package com.baidu.input.ime.pubevent;

public class PassiveCreateMemoMessageNotifyEvent {
    public boolean notify;
    public PassiveCreateMemoMessageNotifyEvent(boolean notify) {
        this.notify = notify;
    }
}
