package com.baidu.input.ime.keymap;

import android.content.DialogInterface;

import com.baidu.input.pub.Global;

/**
 * Turns fullscreen on for the service, then reapplies layout state.
 */
class ApplyAccountOnClickListener implements DialogInterface.OnClickListener {
    SoftKeyboardView view;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Global.setFullscreen(view.inputHandler.imeService, true, true);
        view.applyFullscreenMode();
    }
}
