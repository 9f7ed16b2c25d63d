package com.baidu.input.ime.keymap;

import android.content.DialogInterface;

import com.baidu.input.pub.Global;

/**
 * Turns fullscreen off for the service, then reapplies layout state.
 */
class ApplyAccountOffClickListener implements DialogInterface.OnClickListener {
    SoftKeyboardView view;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Global.setFullscreen(view.inputHandler.imeService, false, true);
        view.applyFullscreenMode();
    }
}
