/*
 * Event-bus event that pairs a popup delegate with a byte keymap value, both final and fixed at
 * construction, and isSticky returns false.
 */
package com.baidu.input.ime.pubevent;

import com.baidu.input.eventbus.IEvent;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;

public class KeymapPopupViewEvent implements IEvent {
    private final AbsPopupDelegate popupDelegate;
    private final byte keymap;

    /**
     * The delegate is stored as given, with no null check.
     */
    public KeymapPopupViewEvent(AbsPopupDelegate delegate, byte keymap) {
        this.popupDelegate = delegate;
        this.keymap = keymap;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
