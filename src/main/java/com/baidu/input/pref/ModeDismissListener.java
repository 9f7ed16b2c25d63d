/*
 * Drops the dialog's radio button array on dismiss. selectMode must not run after this, since it
 * indexes that array.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

final class ModeDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        HWYunInputAlertDialog.radioButtons = null;
    }
}
