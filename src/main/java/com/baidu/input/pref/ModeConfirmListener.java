/*
 * On the dialog's positive button, persists HWYunInputAlertDialog.selectedMode through saveMode.
 * selectedMode is set only by selectMode with save true. If it is still null, Byte.parseByte in
 * saveMode throws.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

final class ModeConfirmListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            HWYunInputAlertDialog.saveMode(HWYunInputAlertDialog.selectedMode);
        }
    }
}
