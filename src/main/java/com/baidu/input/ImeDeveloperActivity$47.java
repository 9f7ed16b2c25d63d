package com.baidu.input;

import android.content.DialogInterface;

/**
 * Close-only listener with no state; it just dismisses the dialog.
 */
class ImeDeveloperActivity$47
        implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
