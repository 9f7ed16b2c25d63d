package com.baidu.input.mpermissions;

/**
 * Thrown where external storage is needed and the storage permission is not granted.
 */
public class StoragePermissionException extends RuntimeException {
    public StoragePermissionException(String message) {
        super(message);
    }
}
