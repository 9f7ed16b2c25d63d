/*
 * Finds the primary storage path and all volume paths by reflection on StorageManager's
 * getPrimaryVolume, getVolumeList and the volumes' getPathFile. It falls back to the external
 * storage directory when reflection fails or finds nothing. Results live in static fields, so all
 * instances share them, and once filled they are returned without another lookup.
 */
package com.baidu.input.mpermissions;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.baidu.input.pub.Global;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HasPermAccessPathStrategy implements IAccessPathStrategy {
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
        // Any reflection failure lands here with primaryPath still null, including a missing
        // method or a null volume, which makes getClass throw.
        if (primaryPath == null) {
            primaryPath = Environment.getExternalStorageDirectory();
        }
        return primaryPath;
    }

    @Override
    public List<File> getVolumePaths() {
        // The cached list itself is returned, so a caller that changes it also changes what later
        // calls return.
        if (volumePaths.size() != 0) {
            return volumePaths;
        }
        try {
            StorageManager sm = (StorageManager)Global.getContext().getSystemService(Context.STORAGE_SERVICE);
            Object[] vols = (Object[]) sm.getClass().getMethod("getVolumeList").invoke(sm);
            // An empty volume array makes vols[0] throw; that is caught and leads to the fallback.
            // A failure partway through the loop keeps the paths already added.
            Method getPathFileMethod = vols[0].getClass().getMethod("getPathFile");
            for (int i = 0; i < vols.length; i++) {
                File volPathFile = (File) getPathFileMethod.invoke(vols[i]);
                volumePaths.add(volPathFile);
            }
        } catch (Exception e) {
        }

        if (volumePaths.size() == 0) {
            volumePaths.add(Environment.getExternalStorageDirectory());
        }
        return volumePaths;
    }
}
