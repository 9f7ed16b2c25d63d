/*
 * Wraps Android runtime permission handling in the support-library compat helpers.
 * getDeniedPermissions and checkAllPermissionsGranted read the current grant state,
 * requestPermissions starts the system request, and allGranted checks the result array that comes
 * back for that request.
 */
package com.baidu.facemoji.input.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    /**
     * Returns a new list of the permissions not currently granted, in argument order; it is empty
     * when every permission is granted or none are passed.
     */
    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                list.add(per);
            }
        }
        return list;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * An empty results array yields true, because the loop never finds a denial.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkAllPermissionsGranted(Context context, String... permissions) {
        // Runtime permissions start at API 23, so on API 22 and below this returns true without
        // checking anything.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
