/*
 * Plain event with two public, mutable flags, showSmartClip and showClipboard.
 */
package com.baidu.input.ime.pubevent;

public class ShowSmartClipEvent {
    public boolean showSmartClip;
    public boolean showClipboard;

    /**
     * The parameters come smart clip first, though the fields are assigned in the reverse order.
     */
    public ShowSmartClipEvent(boolean showSmartClip, boolean showClipboard) {
        this.showClipboard = showClipboard;
        this.showSmartClip = showSmartClip;
    }
}
