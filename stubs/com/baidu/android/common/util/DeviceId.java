// Stand-in for the device-id and common utilities SDK.
package com.baidu.android.common.util;

import android.content.Context;

// No telephony identity is read.
public class DeviceId {

    public static String getIMEI(Context context) {
        return "";
    }
}
