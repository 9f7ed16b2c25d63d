/*
 * Static permission helpers that resolve the app context through the PermissionManager singleton
 * and ask Permission.hasPermission for each check. Multi-permission checks treat anything below
 * API 23 as granted. Record-audio requests are handed to PermissionManager with a fixed request
 * code and the caller's listener.
 */
package com.baidu.input.mpermissions;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.baidu.input.common.permission.Permission;

public class PermissionUtils {

    private static boolean isMarshmallowOrLater() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkSelfPermission(String permission) {

        Context context = PermissionManager.getInstance().getContext();
        return Permission.hasPermission(context, permission);

    }

    /**
     * On API 23+ a null or empty list counts as not granted, but below API 23 it returns true. The
     * &= keeps checking every permission instead of stopping at the first denial; e.g. {granted,
     * denied, granted} still ends false.
     */
    public static boolean checkSelfPermissions(String... permissions){
        boolean result = true;
        // below API 23 permissions are treated as granted
        if (isMarshmallowOrLater()) {
            if (permissions == null || permissions.length == 0) {
                result = false;
            } else {
                for (String permission : permissions) {
                    result &= checkSelfPermission(permission);
                }
            }
        }

        return result;
    }

    /**
     * PermissionManager may bypass the check entirely, returning true without asking the system.
     */
    public static boolean checkStoragePermission() {
        if (PermissionManager.getInstance().shouldSkipStorageCheck()) {
            return true;
        }
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isRequestingPermission() {
        return PermissionManager.getInstance().isRequesting();
    }

    /**
     * Always returns true; opening the settings screen reports no failure here.
     */
    public static boolean showPermissionSettings() {
        Context context = PermissionManager.getInstance().getContext();
        Permission.openPermissionSettings(context);
        return true;
    }

    /**
     * An empty array yields true, because result starts true and nothing clears it.
     */
    public static boolean allTrue(boolean[] array) {
        boolean result = true;
        for (boolean anArray : array) {
            result &= anArray;
        }
        return result;
    }

    /** contacts */
    public static boolean hasContactsPermission() {
        return PermissionUtils.checkSelfPermission(Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasRecordAudioPermission() {
        return PermissionUtils.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Returns false when audio is already granted and nothing is requested; otherwise starts an
     * asynchronous request and returns true, with the outcome arriving through listener.
     */
    public static boolean requestRecordAudioPermission(IPermissionListener listener) {

        if(hasRecordAudioPermission()){
            return false;
        } else{

            PermissionManager manager = PermissionManager.getInstance();
            // Code 8 both selects the permission set via getPermissionsForCode and is passed back
            // as the request code.
            int code = 8;
            manager.requestPermissions(manager.getPermissionsForCode(code), code, listener, true);


            return true;
        }
    }
}
