/*
 * Checks and requests the microphone and external-storage permissions together. The caller
 * supplies the request code and receives the grant result in its Activity's permission callback.
 */
package com.baidu.input.meeting;

import android.Manifest;
import android.app.Activity;

import android.support.v4.app.ActivityCompat;
import com.baidu.input.mpermissions.PermissionUtils;

public class RecordPermissionHelper {
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public boolean hasPermissions() {
        return PermissionUtils.checkSelfPermissions(REQUIRED_PERMISSIONS);
    }

    public void requestPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, requestCode);
    }
}
