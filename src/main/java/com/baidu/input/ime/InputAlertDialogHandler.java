package com.baidu.input.ime;

import com.baidu.input.pub.Global;

public class InputAlertDialogHandler {
    /**
     * Every step is null-guarded, so this can run with no service or views. The input bar popup is
     * dismissed only for a nonzero input state, and the suggestion bar is shown again afterwards.
     */
    public void onAlertShow() {
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.dismiss();
        }
        if (Global.imeService != null) {
            if (Global.imeService.inputStat != null && Global.imeService.inputStat.getState() != 0 && Global.imeService.inputEventHandler != null && Global.imeService.inputEventHandler.inputBarView != null) {
                Global.imeService.inputEventHandler.inputBarView.hidePopup();
            }
            if (Global.imeService.inputEventHandler != null) {
                Global.imeService.inputEventHandler.showSugBar();
            }
        }
    }

    /**
     * Re-shows the input bar popup for a nonzero input state and resets the suggestion bar.
     */
    public void onAlertHide() {
        if (Global.imeService != null) {
            if (Global.imeService.inputStat != null && Global.imeService.inputStat.getState() != 0 && Global.imeService.inputEventHandler != null && Global.imeService.inputEventHandler.inputBarView != null) {
                Global.imeService.inputEventHandler.updateInputBar(true);
            }
            if (Global.imeService.inputEventHandler != null) {
                Global.imeService.inputEventHandler.resetSugBar();
            }
        }
    }
}
