package com.baidu;

import android.util.SparseArray;

/**
 * Holds the permission callbacks by request code and hands each request's result to its
 * callback; a callback stays until it removes itself.
 */
public final class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private final SparseArray<PermissionHelper.PermissionCallback> callbacks = new SparseArray<>();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addCallback(int requestCode, PermissionHelper.PermissionCallback callback) {
        callbacks.put(requestCode, callback);
    }

    public synchronized void removeCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.PermissionCallback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
