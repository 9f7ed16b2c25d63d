/*
 * Dismisses the Dialog stored in its field whenever the view is clicked.
 */
package com.baidu.input.pref;

import android.app.Dialog;
import android.view.View;

class CloseDialogListener implements View.OnClickListener {
    Dialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
