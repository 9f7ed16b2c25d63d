package com.baidu.input.installer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.function.DownloadApp;
import com.baidu.input.pub.Global;

import java.io.File;

/**
 * Downloads the app behind a notification link under the task key and hands it to the system
 * installer; the screen closes at once, the download runs in the notification bar. Once the app
 * is installed its downloaded package file is removed.
 */
public class AppInstaller extends AbsInstaller {

    public AppInstaller(Context context, String url, int taskKey) {
        super(context);
        if (url != null) {
            new DownloadApp(context, url, taskKey).start();
        }
        finish();
    }

    public static void onPackageAdded(String packageName) {
        Context context = Global.getAppContext();
        if (packageName == null || context == null) {
            return;
        }
        File[] files = new File(FilesManager.getInstance().getFilePath("/.download/")).listFiles();
        if (files == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        for (File file : files) {
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
            if (info != null && packageName.equals(info.packageName)) {
                file.delete();
            }
        }
    }
}
