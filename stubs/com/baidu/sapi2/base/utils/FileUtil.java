// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.base.utils;

import java.io.File;

public class FileUtil {

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
