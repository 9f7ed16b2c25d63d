package com.baidu.input.ime.smartreply;

import com.baidu.input.ime.keymap.KeyMapPy26;
import com.baidu.input.pub.Global;

/**
 * Rebuilds the core under its lock: close, reset CangJie, then reapply the config from the current
 * switch state. Without a service or input state, the switch state defaults to true. Keymap type
 * 38 also restores the Py26 default keymap.
 */
class CoreReloadTask implements Runnable {
    @Override
    public void run() {
        synchronized (Global.imeCore){
            Global.closeImeCore();
            Global.resetCangJie(Global.getAppContext());
            if (Global.imeService != null && Global.imeService.inputStat!=null) {
                Global.updateImeConfig(false,
                        Global.imeService.inputStat.getCurrentType() != 0);
                if (Global.imeService.inputStat.getKeymapType() == 38) {
                    KeyMapPy26.setDefaultKeyMap();
                }
            } else {
                Global.updateImeConfig(false, true);
            }
        }
    }
}
