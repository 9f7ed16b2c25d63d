/*
 * Dismisses the Dialog held in its field on any view click; set the field first.
 */
package com.baidu.input.pref;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    Dialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
