package com.baidu.aiboard;

import com.baidu.input.pub.Global;

/**
 * The panel shown over the keyboard in place of the key area: showPanel switches the soft keyboard
 * to that panel's keymap and marks the panel state active, so the keyboard view keeps the
 * candidate area's height and counts its keymap loads in the panel state.
 */
public class ImePanelController {

    public static class PanelState {
        private boolean active;
        /** Keymap loads since the panel was shown. */
        public int count;
        /** When set, the next keymap load keeps the count (and clears this flag). */
        public boolean skipReset;

        public boolean isActive() {
            return active;
        }
    }

    private final PanelState panelState = new PanelState();

    public PanelState getPanelState() {
        return panelState;
    }

    public void showPanel(int keymapCode) {
        panelState.active = true;
        panelState.count = 0;
        if (Global.imeService != null && Global.imeService.softKeyboardView != null) {
            Global.imeService.softKeyboardView.switchToKeymap(keymapCode);
        }
    }

    public void dismissPanel() {
        panelState.active = false;
    }
}
