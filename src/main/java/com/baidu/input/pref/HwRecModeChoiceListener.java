/*
 * Turns handwriting-mode dialog clicks into a pending mode and applies it on confirm. List items
 * map to modes as 0→1, 1→2 and 2→0, stored in HwRecModeAlertDialog.hwRecMode. On the positive
 * button, a device without NEON gets a notice instead unless the pending mode is 1.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

final class HwRecModeChoiceListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE: {
            if (!SysInfo.isNeonSupported() && HwRecModeAlertDialog.hwRecMode != 1) {
                ToastUtil.showTextRes(Global.getAppContext(),
                        R.string.hw_notice, Toast.LENGTH_SHORT);
            } else {
                HwRecModeAlertDialog.applyMode();
            }
        }
            break;
        // Item positions are not the stored mode values: tapping the first item stores 1, the
        // second stores 2 and the third stores 0.
        case 0: {
            HwRecModeAlertDialog.hwRecMode = 1;
        }
            break;
        case 1: {
            HwRecModeAlertDialog.hwRecMode = 2;
        }
            break;
        case 2: {
            HwRecModeAlertDialog.hwRecMode = 0;
        }
            break;
        default:
            break;
        }

    }

}
