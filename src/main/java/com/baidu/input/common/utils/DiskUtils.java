package com.baidu.input.common.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public final class DiskUtils {
    private DiskUtils() {
    }

    private static long availableBytes(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes();
    }

    /**
     * Free bytes on the volume of the app's internal files.
     */
    public static long getInternalAvailableSpace(Context context) {
        return availableBytes(context.getFilesDir());
    }

    /**
     * Free bytes on the volume of the app's external files, 0 when there is none.
     */
    public static long getExternalAvailableSpace(Context context) {
        return availableBytes(context.getExternalFilesDir(null));
    }
}
