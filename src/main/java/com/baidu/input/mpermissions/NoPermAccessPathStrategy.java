/*
 * Uses the same reflected primary and volume paths as the other strategy but moves each one into
 * this app's directory under /Android on that volume, using appendAndroidPath. Its static caches
 * are separate from the other strategy's caches.
 */
package com.baidu.input.mpermissions;

import android.content.Context;
import android.os.storage.StorageManager;

import com.baidu.input.pub.Global;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NoPermAccessPathStrategy implements IAccessPathStrategy {
    private static File primaryPath = null;
    private static List<File> volumePaths = new ArrayList<>();

    @Override
    public File getPrimaryPath() {
        if (primaryPath != null) {
            return primaryPath;
        }
        try {
            StorageManager sm = (StorageManager)Global.getContext().getSystemService(Context.STORAGE_SERVICE);
            Object vol = sm.getClass().getMethod("getPrimaryVolume").invoke(sm);
            primaryPath = (File) vol.getClass().getMethod("getPathFile").invoke(vol);
        } catch (Exception e) {
        }

        // When reflection fails, the fallback is the app's external files directory itself, which
        // is one level deeper than the directory appendAndroidPath builds.
        if (primaryPath == null) {
            primaryPath = Global.getContext().getExternalFilesDir(null);
        } else {
            primaryPath = appendAndroidPath(primaryPath);
        }

        return primaryPath;
    }

    @Override
    public List<File> getVolumePaths() {
        if (volumePaths.size() != 0) {
            return volumePaths;
        }
        try {
            StorageManager sm = (StorageManager)Global.getContext().getSystemService(Context.STORAGE_SERVICE);
            Object[] vols = (Object[]) sm.getClass().getMethod("getVolumeList").invoke(sm);
            Method getPathFileMethod = vols[0].getClass().getMethod("getPathFile");
            for (int i = 0; i < vols.length; i++) {
                File volPathFile = (File) getPathFileMethod.invoke(vols[i]);
                volPathFile = appendAndroidPath(volPathFile);
                volumePaths.add(volPathFile);
            }
        } catch (Exception e) {
        }

        if (volumePaths.size() == 0) {
            // With no volumes found, the list holds only Global's data directory.
            volumePaths.add(Global.getDataDir());
        }
        return volumePaths;
    }

    /**
     * Takes the parent of the app's external files directory, keeps the part from the first
     * "/Android" onward, and appends it to path. For example, parent
     * /storage/emulated/0/Android/data/pkg with path /storage/sdcard1 gives
     * /storage/sdcard1/Android/data/pkg. If "/Android" is not found at an index above 0, or a null
     * files directory makes getParentFile throw, path is returned unchanged.
     */
    private static File appendAndroidPath(File path) {
        try {
            File privatePath = Global.getContext().getExternalFilesDir(null).getParentFile();// 应用外部私有files目录的父目录
            if (privatePath == null) {
                return path;
            }
            String privatePathS = privatePath.getAbsolutePath();
            int androidIndex = privatePathS.indexOf("/Android");    //返回"/Android"在privatePathS中的下标
            if (androidIndex > 0) {
                String androidPath = privatePathS.substring(androidIndex);      // 截取从/Android开始的部分
                return new File(path.getAbsolutePath() + androidPath);  // 拼接到卷路径之后
            }
        } catch (Exception e) {
        }
        return path;
    }
}
