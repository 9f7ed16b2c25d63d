/*
 * Two static capability probes that turn every failure into false: one reads the system flag of an
 * installed package, the other reads an integer flag from a vendor telephony class by reflection.
 */
package com.baidu.input.mpermissions;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;

public class PermissionCheck {
  public static boolean isSystemApp(Context context, String pkgName) {
    try {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
      // An unknown package name makes getApplicationInfo throw, and the catch turns that into
      // false.
      return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean supportNewPermissionCheck() {
    boolean isSupportNewPermissionCheck = false;
    try {
      Class HwTelephonyMangerCls = Class.forName("android.telephony.HwTelephonyManager");
      Field SUPPORT_SYSTEMAPP_GET_DEVICEID = HwTelephonyMangerCls.getDeclaredField("SUPPORT_SYSTEMAPP_GET_DEVICEID");
      if (SUPPORT_SYSTEMAPP_GET_DEVICEID != null) {
        SUPPORT_SYSTEMAPP_GET_DEVICEID.setAccessible(true);
        // The field is read as a static one, so the class argument is ignored; an instance field
        // would throw IllegalArgumentException, and a missing class would throw too, both ending
        // as false. Only the value 1 enables the check.
        int vlaue = SUPPORT_SYSTEMAPP_GET_DEVICEID.getInt(HwTelephonyMangerCls);
        if (vlaue == 1) {
          isSupportNewPermissionCheck = true;
        } else {
          isSupportNewPermissionCheck = false;
        }
      } else {
        isSupportNewPermissionCheck = false;
      }

    } catch (NoSuchFieldException e) {
      isSupportNewPermissionCheck = false;
    } catch (IllegalAccessException e) {
      isSupportNewPermissionCheck = false;
    } catch (IllegalArgumentException e) {
      isSupportNewPermissionCheck = false;
    } catch (Exception ex) {
      isSupportNewPermissionCheck = false;
    }

    return isSupportNewPermissionCheck;
  }
}
