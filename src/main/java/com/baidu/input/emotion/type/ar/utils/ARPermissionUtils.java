/*
 * Checks and requests, as one group, the camera, microphone and storage permissions the AR feature
 * needs. checkAndRequestPermissions returns true only when all are already granted. Otherwise it
 * starts an asynchronous request and returns false, so callers have to wait and check again. If
 * the user denies any of them and the context is an Activity, a dialog offers to open the
 * permission settings. That dialog is built with the request code of the first permission still
 * missing.
 */
package com.baidu.input.emotion.type.ar.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;

public class ARPermissionUtils {

    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Parallel to PERMISSIONS: the code at each index belongs to the permission at the same index.
     */
    public static final int[] REQUEST_CODES = new int[]{
            16,
            8,
            2
    };

    public static boolean checkAndRequestPermissions(Context context) {
        boolean hasAllPermission = true;
        if (!hasPermissions()) {
            hasAllPermission = false;
            IPermissionListener permissionListener = (result, requestCodes) -> {
                if (!PermissionUtils.allTrue(result) && context instanceof Activity) {
                    PermissionResultDialog settingDialog = new PermissionResultDialog(
                            context,
                            null,
                            new PermissionResultDialog.OnButtonClickListener() {
                                @Override
                                public void onLeftButtonClick(AlertDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightButtonClick(AlertDialog dialog) {
                                    dialog.dismiss();
                                    PermissionUtils.showPermissionSettings();
                                }
                            },
                            getPermissionRequestCode()
                    );
                    settingDialog.show();
                }
            };

            PermissionManager.getInstance().requestPermissions(
                    PERMISSIONS,
                    128,
                    permissionListener,
                    true);
        }
        return hasAllPermission;
    }

    /**
     * 动态权限请求失败，需再次请求的权限
     */
    private static int getPermissionRequestCode() {
        // Walks PERMISSIONS in order and returns the code of the first one not granted. Example:
        // camera granted and microphone denied gives 8. Returns -1 when all are granted.
        for (int i = 0, size = PERMISSIONS.length; i < size; i++) {
            if (!PermissionUtils.checkSelfPermission(PERMISSIONS[i])) {
                return REQUEST_CODES[i];
            }
        }
        return -1;
    }

    public static boolean hasPermissions() {
        return PermissionUtils.checkSelfPermissions(PERMISSIONS);
    }
}
