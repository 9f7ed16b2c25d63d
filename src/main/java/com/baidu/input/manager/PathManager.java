package com.baidu.input.manager;

import android.content.Context;

import com.baidu.input.pub.ImeBaseGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's data dirs: the private files dir first, then its dir on external storage when there
 * is one.
 */
public final class PathManager {

    private static volatile PathManager instance;

    private final Context context;

    private PathManager(Context context) {
        this.context = context;
    }

    public static PathManager getInstance() {
        if (instance == null) {
            synchronized (PathManager.class) {
                if (instance == null) {
                    instance = new PathManager(ImeBaseGlobal.getAppContext());
                }
            }
        }
        return instance;
    }

    public File getBaseDir() {
        return context.getFilesDir();
    }

    public List<File> getBaseDirs() {
        List<File> dirs = new ArrayList<>();
        dirs.add(getBaseDir());
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            dirs.add(external);
        }
        return dirs;
    }
}
