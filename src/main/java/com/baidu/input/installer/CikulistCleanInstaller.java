/*
 * Asks the user to confirm, then runs the core's PlUsWordReduce with a use-count criterion of 10
 * and reports the outcome in a second alert. onButtonClick posts this object to the handler, so
 * run() does the core work on the handler's thread, closes the first dialog and opens the result
 * dialog.
 */
package com.baidu.input.installer;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

public class CikulistCleanInstaller extends AbsInstaller {

    public CikulistCleanInstaller(Context context) {
        super(context);
        this.context = context;
        showAlertDialog(StrGroup.infoNames[87],
                StrGroup.infoNames[88], null,
                R.string.bt_yes, R.string.bt_no, 0);
    }

    @Override
    public void run() {
        if (running) {
            int result = -1;
            if (Global.imeCore != null) {
                // The core is locked across both the reduce and the flush, so no other holder of
                // that lock can use the core between the two calls.
                synchronized (Global.imeCore) {
                    final int USE_COUNT_CRITERIA = 10;
                    result = Global.imeCore.PlUsWordReduce(USE_COUNT_CRITERIA);
                    Global.imeCore.PlFlush();
                }
            }

            dismissDialog(false);
            int msgIndex;
            if (result >= 0) {
                msgIndex = 89;
            } else if (result == -10201) {
                msgIndex = 90;
            } else {
                // Every other code lands here, including the -1 kept when Global.imeCore is null
                // and no reduce runs.
                msgIndex = 93;
            }
            showAlertDialog(StrGroup.infoNames[87],
                    StrGroup.infoNames[msgIndex], null, 0, 0,
                    R.string.bt_confirm);
        }
    }

    @Override
    protected 
    boolean onButtonClick(int which) {
        handler.post(this);
        return false;
    }
}
