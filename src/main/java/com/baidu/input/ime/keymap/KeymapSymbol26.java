/*
 * 26-key key map with both swiping and fling turned off.
 */
package com.baidu.input.ime.keymap;

public class KeymapSymbol26 extends KeyMap {
    public KeymapSymbol26(byte type) {
        super(type);
    }

    @Override
    public boolean canSwipe() {
        return false;
    }

    @Override
    protected boolean isFlingEnabled() {
        return false;
    }
}
