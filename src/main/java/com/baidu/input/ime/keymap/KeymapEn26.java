/*
 * 26-key key map that, after the base reset, maps every enabled letter key to its key index in the
 * input engine while holding the engine lock, and allows swipes.
 */
package com.baidu.input.ime.keymap;

import com.baidu.input.pub.Global;

public class KeymapEn26 extends KeyMap {
    public KeymapEn26(byte type) {
        super(type);
    }

    @Override
    protected final void resetSubList() {
        super.resetSubList();
        autoFixKeyMap();
    }

    private final void autoFixKeyMap() {
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                for (byte i = (byte) 1; i <= this.panel.keyCount; i = (byte) (i + 1)) {
                    if (this.keys[i] != null && this.keys[i].isEnabled()) {
                        int ch = this.keys[i].textValueId;
                        // Unlike KeyMapPy26, uppercase codes are passed on unchanged instead of
                        // being folded to lowercase.
                        if ((ch >= 97 && ch <= 122) || (ch >= 65 && ch <= 90)) {
                            mapKeyToInput(ch, i);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean canSwipe() {
        return true;
    }
}
