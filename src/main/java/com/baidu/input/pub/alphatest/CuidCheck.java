package com.baidu.input.pub.alphatest;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

/**
 * Makes sure the device id that test reports carry is known when the app starts: a missing one
 * is read again.
 */
public class CuidCheck {

    public CuidCheck(Activity activity) {
        if (TextUtils.isEmpty(Global.getCuid())) {
            SysInfo.refreshDeviceId(activity.getApplicationContext());
        }
    }
}
