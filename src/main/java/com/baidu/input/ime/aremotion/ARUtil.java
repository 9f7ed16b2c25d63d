/*
 * Reports whether the device can run AR features: ARMv7 ABI, not x86, the SDK 19 check in RomUtil,
 * and OpenGL ES 3.0 support.
 */
package com.baidu.input.ime.aremotion;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.pub.Global;

public class ARUtil {
    public static boolean isSupported() {
        return RomUtil.isArmeabiV7a()
                && !RomUtil.isX86()
                && RomUtil.isSdkAtLeast19()
                && supportsGlEs30();
    }

    private static boolean supportsGlEs30() {
        ActivityManager am = (ActivityManager)
                Global.getAppContext().getSystemService("activity");
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
        // lower 16 bits, so 0x30000 is 3.0. Version 3.2 (0x30002) passes and 2.0 (0x20000) fails.
        return info.reqGlEsVersion >= 0x30000;
    }
}
