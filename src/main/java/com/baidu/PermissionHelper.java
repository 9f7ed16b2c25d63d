package com.baidu;

public final class PermissionHelper {

    private PermissionHelper() {
    }

    public interface PermissionCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
