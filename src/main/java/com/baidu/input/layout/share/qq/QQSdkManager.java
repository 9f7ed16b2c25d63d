/*
 * Reports whether the package named in the call is installed at version 4.2 or later by parsing
 * the major and minor numbers from its versionName. A missing package, a null or dotless name, or
 * a non-numeric part gives false.
 */
package com.baidu.input.layout.share.qq;

import android.content.pm.PackageInfo;

import com.baidu.input.pub.Global;

public class QQSdkManager {

    public static boolean isQqVersionSupported() {
        boolean isSupported = false;
        PackageInfo info = Global.getPackageInfo("com.tencent.mobileqq", 0);
        if (info != null) {
            String versionName = info.versionName;
            if (versionName != null) {
                if (versionName.contains(".")) {
                    try {
                        String first = versionName.substring(0, versionName.indexOf("."));
                        String ver = versionName.substring(versionName.indexOf(".") + 1);
                        if (ver.contains(".")) {
                            ver = ver.substring(0, ver.indexOf("."));
                        }
                        Integer firstVer = Integer.valueOf(first);
                        Integer minVer = Integer.valueOf(ver);

                        // Example: "4.2.1" gives major 4 and minor 2, so true, while "4.1" and
                        // "3.9" give false. With "4.2-beta", valueOf throws NumberFormatException,
                        // which the catch turns into false.
                        if (firstVer > 4 || firstVer == 4 && minVer >= 2) {
                            isSupported = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        return isSupported;
    }

}
