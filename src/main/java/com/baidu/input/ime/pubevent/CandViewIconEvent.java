/*
 * Plain event that holds one public, mutable iconVisible flag set by its constructor.
 */
package com.baidu.input.ime.pubevent;

public class CandViewIconEvent {
    public boolean iconVisible;

    public CandViewIconEvent(boolean iconVisible) {
        this.iconVisible = iconVisible;
    }
}
