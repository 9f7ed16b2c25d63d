/*
 * Handles the permission result for request code 4099: when every requested permission is granted,
 * it starts the upload handler's camcorder intent from the handler's activity with request code
 * 11. It then unregisters itself from the PermissionManager.
 */
package com.baidu;

import com.baidu.browser.sailor.feature.upload.BdUploadHandler;

public class CamcorderPermissionHandler implements PermissionHelper.PermissionCallback {
    final BdUploadHandler uploadHandler;

    public CamcorderPermissionHandler(BdUploadHandler uploadHandler) {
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
                BdUploadHandler bdUploadHandler = this.uploadHandler;
                bdUploadHandler.mCanHandleResult = true;
                bdUploadHandler.mActivity.startActivityForResult(this.uploadHandler.createCamcorderIntent(), 11);
            }
            PermissionManager pm = PermissionManager.getInstance();
            // The callback is removed whether or not the permission was granted, so it answers a
            // single result.
            pm.removeCallback(4099);
        }
    }
}
