/*
 * Nine-key numeric key map that empties its sub list on reset and disallows swipes.
 */
package com.baidu.input.ime.keymap;

public final class KeyMapNum9 extends KeyMap {
    public KeyMapNum9(byte type) {
        super(type);
    }

    @Override
    protected final void resetSubList() {
        setSubListItems(null);
    }

    @Override
    public boolean canSwipe() {
        return false;
    }
}
