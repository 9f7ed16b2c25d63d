/*
 * Fetches the CUID through CommonParam, returning an empty string when that call throws any
 * Exception.
 */
package com.baidu;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;

public class DeviceIdHelper {

    public static String getCUID(Context context) {
        String cuid = "";
        try {
            cuid = CommonParam.getCUID(context);
        } catch (Exception e) {

        }
        return cuid;
    }

}
