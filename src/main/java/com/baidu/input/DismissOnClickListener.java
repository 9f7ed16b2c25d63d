/*
 * Dialog button handler that only dismisses the dialog it belongs to.
 */
package com.baidu.input;

import android.content.DialogInterface;

class DismissOnClickListener
        implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
