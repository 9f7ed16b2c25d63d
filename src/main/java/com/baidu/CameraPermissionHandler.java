/*
 * Handles the permission result for request code 4099: when every requested permission is granted,
 * it builds the camera intent through the upload handler and starts it with request code 11.
 * Unlike the camcorder path, the launch goes through the handler's own startActivityForResult
 * rather than its activity. It then unregisters itself from the PermissionManager.
 */
package com.baidu;

import android.content.Intent;

import com.baidu.browser.sailor.feature.upload.BdUploadHandler;

public class CameraPermissionHandler implements PermissionHelper.PermissionCallback {
    final BdUploadHandler uploadHandler;

    public CameraPermissionHandler(BdUploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    @Override // com.baidu.PermissionHelper.PermissionCallback
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4099) {
            // An empty result array counts as not granted, and any -1 entry (PERMISSION_DENIED)
            // clears the flag.
            boolean granted = grantResults.length != 0;
            for (int result : grantResults) {
                if (result == -1) {
                    granted = false;
                }
            }
            if (granted) {
                Intent createCameraIntentAfterCheckPermission = this.uploadHandler.createCameraIntentAfterCheckPermission();
                BdUploadHandler bdUploadHandler = this.uploadHandler;
                bdUploadHandler.mCanHandleResult = true;
                bdUploadHandler.startActivityForResult(createCameraIntentAfterCheckPermission, 11);
            }
            PermissionManager pm = PermissionManager.getInstance();
            // The callback is removed whether or not the permission was granted.
            pm.removeCallback(4099);
        }
    }
}
