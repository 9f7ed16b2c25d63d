// Stand-in for the device-id and common utilities SDK.
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

import com.baidu.android.common.security.MD5Util;

// The client id is derived from the device's Android id, then "|" and the reversed device id
// (0 where the device has none).
public class CommonParam {

    public static String getCUID(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.toMd5(String.valueOf(androidId).getBytes(), true) + "|0";
    }
}
