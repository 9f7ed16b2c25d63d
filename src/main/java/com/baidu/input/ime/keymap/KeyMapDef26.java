/*
 * Full 26-key keymap that maps each labeled letter key to input and always allows swiping.
 */
package com.baidu.input.ime.keymap;

import com.baidu.input.pub.Global;

/**
 * 全键盘26键判定.
 */

public class KeyMapDef26 extends KeyMap {

    public KeyMapDef26(byte type) {
        super(type);
    }

    @Override
    protected final void resetSubList() {
        uppercaseKeys();
    }

    private final void uppercaseKeys() {
        if (Global.imeCore != null) {
            int code;
            // Mapping holds the Global.imeCore lock and is skipped when imeCore is null. Only keys
            // whose textValueId is an ASCII letter, in either case, are mapped.
            synchronized (Global.imeCore) {
                for (byte i = 1; i <= panel.keyCount; i++) {
                    if (keys[i] != null && keys[i].hasLabel) {
                        code = keys[i].textValueId;
                        if (code >= 'a' && code <= 'z'
                                || code >= 'A' && code <= 'Z') {
                            mapKeyToInput(code, i);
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
