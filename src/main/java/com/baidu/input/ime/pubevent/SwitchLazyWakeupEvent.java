/*
 * Plain event that holds one public, mutable lazyWakeup flag set by its constructor.
 */
package com.baidu.input.ime.pubevent;

public class SwitchLazyWakeupEvent {
    public boolean lazyWakeup;

    public SwitchLazyWakeupEvent(boolean lazyWakeup) {
        this.lazyWakeup = lazyWakeup;
    }
}
