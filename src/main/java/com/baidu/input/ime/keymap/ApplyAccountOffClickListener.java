package com.baidu.input.ime.keymap;

import android.content.DialogInterface;

import com.baidu.input.pub.Global;

/**
 * Applies the logged-out account state with its layout mode, then reapplies layout state.
 */
class ApplyAccountOffClickListener implements DialogInterface.OnClickListener {
    SoftKeyboardView view;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Global.applyAccountState(view.inputHandler.imeService, false, true);
        view.applyFullscreenMode();
    }
}
