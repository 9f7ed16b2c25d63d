package com.baidu.input.ime.params.anim;

import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.pub.Global;

public class KeyShowForPanelAnimHandler {
    private static byte sFramesApplied = 0;
    /**
     * Fires event type 4 on every key from index 1 on, so index 0 is skipped. Keys with a primary
     * region are redirected by resolveParam.
     */
    public static void applyPanelParams() {
        KeyMap map = Global.imeService.softKeyboardView == null ? null
                : Global.imeService.softKeyboardView.keymap;
        if (map == null || map.keys == null) return;
        for (int i = 1; map.keys != null && i < map.keys.length; i++) {
            KeyParam k = resolveParam(map, map.keys[i]);
            if (k == null) continue;
            k.triggerEventType((byte) 4);
        }
        sFramesApplied = 1;
    }

    /**
     * A code in 1..panel.subKeyCount maps to that sub-key, which takes the key's state. A null sub-key
     * gives null, and the key is skipped. Any other code keeps the key itself.
     */
    private static KeyParam resolveParam(KeyMap map, KeyParam k) {
        KeyParam result = k;
        if (k == null) {
            result = null;
        } else if (k.hasPrimaryRegion) {
            short cd = k.getCodeOrFallback();
            if (cd > 0 &&  cd <= map.panel.subKeyCount) {
                KeyParam p = map.subKeys[cd];
                if (p != null) {
                    p.copyStateFrom(k);
                    result = p;
                } else {
                    result = null;
                }
            }
        }
        return result;
    }
}
