/*
 * Redraws the IME's soft keyboard view when the handwriting-mode dialog is dismissed.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

import com.baidu.input.pub.Global;

final class HwRecModeDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        Global.imeService.softKeyboardView.update();
    }

}
