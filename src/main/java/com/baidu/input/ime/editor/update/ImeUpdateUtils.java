/*
 * Provides static checks for the update flow: whether a downloaded IME package file or an
 * app-search package file exists in the files manager's storage, and whether the installed
 * app-search package is newer than a fixed version code.
 */
package com.baidu.input.ime.editor.update;

import android.content.pm.PackageInfo;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.io.File;

public class ImeUpdateUtils {

  public static boolean isImeApkExists() {
    String path = FilesManager.getInstance().getFilePath("ime.apk");
    File imeFile = new File(path);
    if (imeFile.exists()) return true;
    return false;
  }

  public static boolean isAppSearchUpToDate() {
    final int VERSION_CODE_APPSEARCH = 16782394;
    int versionCode = -1;
    // A missing package leaves versionCode at -1, which is below the threshold, so the method
    // returns false.
    PackageInfo pi = Global.getPackageInfo("com.baidu.appsearch", 0);
    if (pi != null) versionCode = pi.versionCode;
    if (versionCode > VERSION_CODE_APPSEARCH) return true;
    return false;
  }

  public static boolean isAppSearchApkExists() {
    String path = FilesManager.getInstance().getDirPath("/appsearch/") + "appsearch.apk";
    File imeFile = new File(path);
    if (imeFile.exists()) return true;
    return false;
  }
}
