package com.baidu.input.manager;

import android.content.Context;

import com.baidu.input.pub.ImeBaseGlobal;

import java.io.File;

/**
 * Where the app keeps its files: the private files dir (dictionaries, settings, downloaded
 * packages, the installed skin), the app's dir on external storage (shared media, skin packages,
 * downloads) and the cache
 * dir (temporary files). Each path method joins a name to one of these; the dir methods create
 * the directory.
 */
public final class FilesManager {

    private static volatile FilesManager instance;

    public static String recordDir;

    private final File filesDir;
    private final File externalDir;
    private final File cacheDir;

    private FilesManager(Context context) {
        filesDir = context.getFilesDir();
        File external = context.getExternalFilesDir(null);
        // The app's folder on its data dir (PathManager), where ThemeArranger lists skins/ and theme/.
        externalDir = new File(external != null ? external : filesDir, "baidu/aiboard");
        cacheDir = context.getCacheDir();
        recordDir = dirPath(externalDir, "record");
    }

    public static FilesManager getInstance() {
        if (instance == null) {
            synchronized (FilesManager.class) {
                if (instance == null) {
                    instance = new FilesManager(ImeBaseGlobal.getAppContext());
                }
            }
        }
        return instance;
    }

    public static File getDefaultDir(Context context) {
        return context.getFilesDir();
    }

    private static String join(File base, String name) {
        String root = base.getAbsolutePath();
        if (name == null || name.isEmpty()) {
            return root + File.separator;
        }
        return name.startsWith(File.separator) ? root + name : root + File.separator + name;
    }

    private static File dir(File base, String name) {
        File d = new File(join(base, name));
        d.mkdirs();
        return d;
    }

    private static String dirPath(File base, String name) {
        String path = dir(base, name).getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    // private files
    public String getFilePath(String name) {
        return join(filesDir, name);
    }

    public String getBaseDir() {
        return dirPath(filesDir, null);
    }

    // external storage
    public String getSdcardDir() {
        return dirPath(externalDir, null);
    }

    public String getSdcardPath(String name) {
        return join(externalDir, name);
    }

    /**
     * Where a log file of the given name is written: on the sdcard, so that it can be taken off
     * the device.
     */
    public static String getOutputPath(String name) {
        return getInstance().getSdcardPath(name);
    }

    public String getDirPath(String name) {
        return dirPath(externalDir, name);
    }

    public String getSkinPath(String name) {
        return getFilePath(name);
    }

    public String getDownloadPath(String name) {
        return getDirPath("/.download/") + name;
    }

    public File getStorageDir(String name) {
        return dir(externalDir, name);
    }

    public boolean isSdcardPath(String path) {
        return path != null && path.startsWith(externalDir.getAbsolutePath());
    }

    public boolean isFilesDirPath(String path) {
        return path != null && path.startsWith(filesDir.getAbsolutePath());
    }

    public boolean isDirectoryPath(String path) {
        return path != null && path.startsWith(filesDir.getParent());
    }

    // cache
    public String getCacheDir() {
        return dirPath(cacheDir, null);
    }

    public String getCachePath(String name) {
        return join(cacheDir, name);
    }

    public File getDir(String name) {
        return dir(cacheDir, name);
    }

}
