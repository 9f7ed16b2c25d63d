package com.baidu;

import com.baidu.simeji.common.util.FileUtils;

import java.io.File;

/**
 * File checks and copies for the watched-file restore in FileWatchers and FileSyncObserver.
 */
public final class FileHelper {

    private FileHelper() {
    }

    public static void handleError(Throwable error) {
        DebugTrace.logThrowable(error);
    }

    /**
     * A file is valid for watching when it exists and is a regular, readable file.
     */
    public static boolean isValidFile(File file) {
        return file.isFile() && file.canRead();
    }

    public static boolean exists(String path) {
        return FileUtils.checkFileExist(path);
    }

    public static void copyFile(String from, String to) {
        FileUtils.copyFile(from, to);
    }

    /**
     * Makes the file readable and writable; shared opens reading to every user, otherwise only to
     * the owner.
     */
    public static void setPermission(String path, boolean shared) {
        File file = new File(path);
        file.setReadable(true, !shared);
        file.setWritable(true, true);
    }
}
