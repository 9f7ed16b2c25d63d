/*
 * Keymap that, depending on the input's primary mode, remaps labeled keys to uppercase input codes
 * and filters output through the candidate handler. resetSubList chooses the remap, onUppercaseKey
 * drops output whose key the handler rejects, and isAlphanumeric widens the accepted characters
 * for two subtypes.
 */
package com.baidu.input.ime.keymap;

import com.baidu.input.ime.ImePref;
import com.baidu.input.pub.Global;

/**
 * Type10 键盘.
 */
public final class KeyMap10 extends KeyMap {

    public KeyMap10(byte type) {
        super(type);
    }

    /**
     * Adjusts the keys according to the current input state.
     */
    @Override
    protected final void resetSubList() {
        // Only language groups 0x0010 and 0x0020 change keys; the sublist is cleared in every case.
        switch (inputStat.primaryMode) {
            case 0x0010:
                // Mode 0x0010 remaps only when alignment is 0 and caseMode is 1; otherwise the
                // candidate flag returns to ImePref's default.
                if (panel.alignment == 0 && inputStat.caseMode == 1) {
                    uppercaseKeys();
                } else {
                    inputStat.candFlag = ImePref.defaultCandFlag;
                }
                break;

            case 0x0020:
                if (panel.alignment == 0) {
                    uppercaseKeys();
                }
                if (!Global.autofixDisabled && inputStat.subType == 33
                        && Global.featureFlags[53]) {
                    Global.imeCore.PlSetKeyMapAutofix();
                }
                break;
        }
        setSubListItems(null);

        if (cand.isEmpty()) {
            uppercaseEnabled = true;
        }
    }

    @Override
    protected final void onUppercaseKey(int keymapType, int keyWeight) {
        if (!outputAction.consumed) {
            // Trace: code 0x80043 passes the mask test; its low byte 0x43 (67) minus 65 ('A')
            // gives 2, and the output is reset if matchKey rejects 2 with this weight.
            int s = outputAction.code;
            if ((s & 0xff0000) == 0x80000) {
                s &= 0xff;
                s -= 65;
                if (!candHandler.matchKey(s, keyWeight)) {
                    outputAction.reset();
                }
            }
        }
    }

    private final void uppercaseKeys() {
        // Keys run from 1 to keyCount inclusive, skipping index 0. Weights 1..127 are mapped, with
        // lowercase letters lowered by 32, so 'a' (97) becomes 'A' (65). Any other weight is set
        // to 0 and not mapped.
        for (byte i = 1; i <= panel.keyCount; i++) {
            if (keys[i] != null && keys[i].hasLabel) {
                int code = keys[i].keyWeight;
                if (code > 0 && code < 128) {
                    if (code >= 'a' && code <= 'z') {
                        keys[i].keyWeight = code -= 32;
                    }
                    mapKeyToInput(code, i);
                } else {
                    keys[i].keyWeight = 0;
                }
            }
        }
        phoneticModeEnabled = true;
    }

    @Override
    protected final boolean isAlphanumeric(char c) {
        switch (inputStat.subType) {
            case 33:
                // Subtype 33 adds the apostrophe; subtype 35 adds the apostrophe and the asterisk.
                return super.isAlphanumeric(c) || c == '\'';
            case 35:
                return super.isAlphanumeric(c) || c == '\'' || c == '*';

            default:
                return super.isAlphanumeric(c);
        }
    }

}
