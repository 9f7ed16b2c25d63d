/*
 * Downloads the APK promoted by a suggestion entry into a shared directory on external storage,
 * launches the system installer when the download succeeds, and records statistics at each stage.
 * download checks the URL, the SD card and the network, then builds a file path from the MD5 of
 * the URL. It reuses any DownloadManager task already registered for that URL and path; otherwise
 * it starts a new DownloadTaskWrapper whose AppDownloadListener reacts to success or cancellation.
 * installApk registers an InfoHandler with InstalledPackageListener under the package name, so
 * that SugAppInstallHander can record the completed install and remove the entry.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadManager;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.pub.packageinstall.BasePackageInfo;
import com.baidu.input.pub.packageinstall.IPackageInfo;
import com.baidu.input.pub.packageinstall.InfoHandler;
import com.baidu.input.pub.packageinstall.InstalledPackageListener;
import com.baidu.input.pub.packageinstall.PackageInstallHandler;

import java.io.File;

/**
 * Sug应用推广apk下载。
 */
public class SugAppDownload {

    /**
     * Inner (non-static) class, so it can clear the enclosing instance's downloadWrapper; download
     * fills in its fields before the task starts.
     */
    public class AppDownloadListener implements AbsReqTask.TaskListener {
        String path;
        String url;
        String packageName;

        @Override
        public void onTaskStateChanged(AbsReqTask abstractReqTask, int i) {
            // A task in state 3 that did not succeed matches neither branch and leaves
            // downloadWrapper as it is.
            if (i == 3 && abstractReqTask.isSucceeded()) {
                // 下载成功，自动弹出安装程序
                if (downloadWrapper != null) {
                    downloadWrapper.dismiss();
                }
                downloadWrapper = null;
                // packageName is the value captured when download was called and may be empty;
                // installApk then reads it from the archive itself.
                SugAppDownload.installApk(path, packageName);
            } else if (i == 4) {// 取消
                // Removes the partial file after a cancel; download also deletes the path before
                // starting a new task, so a retry begins from an empty file.
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                downloadWrapper = null;
            }

        }

    }

    /**
     * One shared instance, created lazily and attached to every InfoHandler that installApk
     * registers.
     */
    public static final class SugAppInstallHander implements PackageInstallHandler {
        private static SugAppInstallHander instance;

        public static SugAppInstallHander getInstance() {
            if (instance == null) {
                instance = new SugAppInstallHander();
            }
            return instance;
        }

        @Override
        public void onPackageInstalled(String packageName) {
            // Acts only on entries whose info is a BasePackageInfo, which is the type installApk
            // registers; it records code 50061 and then removes the package from the listener.
            IPackageInfo ipackageInfo = InstalledPackageListener.getInstance()
                    .getPackageInfo(packageName);
            if (ipackageInfo != null && (ipackageInfo instanceof BasePackageInfo)) {
                StatisticsManager2.getInstance().record(50061, packageName);
                InstalledPackageListener.getInstance().removePackage(packageName);
            }
        }
    }

    /**
     * Resolved once, when the class loads; every APK path is built under this directory.
     */
    public static final String sugApkDir = FilesManager.getInstance().getSdcardPath(
            ".sug/apks/");

    static {
        // If a plain file occupies the directory's path it is deleted first, because mkdirs cannot
        // create a directory over an existing file.
        File apkDir = new File(sugApkDir);
        if (apkDir.exists() && apkDir.isFile())
            apkDir.delete();
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
    }

    /**
     * Task for this instance's current download; download sets it, and the listener clears it on
     * success or cancel.
     */
    private DownloadTaskWrapper downloadWrapper;

    public void download(String url, String packageName, String md5, String title) {
        if (!TextUtils.isEmpty(packageName)) {
            // Recorded before the URL, storage and network checks, so a request rejected by those
            // checks is still counted.
            StatisticsManager2.getInstance().record(50059, packageName);
        }
        if (TextUtils.isEmpty(url)) {
            return;

        }
        // Refreshes Global.sdcardReady before it is read on the next line.
        SysInfo.checkSdcard(Global.getAppContext());
        if (!Global.sdcardReady) {
            ToastUtil.showTextRes(Global.getAppContext(), R.string.mm_nosd, Toast.LENGTH_SHORT);
            return;
        }
        // Refreshes Global.networkType; a value of 0 or below is treated as no network.
        NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
        if (Global.networkType <= 0) {
            ToastUtil.showTextRes(Global.getAppContext(), R.string.network_nonetwork,
                    Toast.LENGTH_SHORT);
            return;
        }
        // The path depends only on the URL, so repeated requests for the same URL produce the same
        // key.
        String path = apkPath(url);
        DownloadManager downloadManager = DownloadManager.getInstance();
        int key = downloadManager.computeKey(url, path);
        // If a task already exists for this key it is kept, and nothing new is started.
        downloadWrapper = downloadManager.get(key);
        if (downloadWrapper == null) {
            // Clears leftovers from an earlier run before the new task writes to this path.
            FileSys.delete(path);
            AppDownloadListener taskListener = new AppDownloadListener();
            taskListener.url = url;
            taskListener.path = path;
            taskListener.packageName = packageName;
            DownloadTask.DownloadParam downloadParam = new DownloadTask.DownloadParam(url, path);
            if (!TextUtils.isEmpty(md5)) {
                downloadParam.md5 = md5;
            }
            downloadParam.title = title;
            downloadWrapper = new DownloadTaskWrapper(
                    Global.getAppContext(), downloadParam, (byte) 2, taskListener);
            downloadWrapper.setDescriptionVisible(true);
            downloadWrapper.start();
        }

    }

    /**
     * 安装apk。
     */
    private static void installApk(String path, String packageName) {
        // When no package name was given, it is read from the archive; a null PackageInfo leaves
        // it null, which skips the statistics and registration but still launches the installer.
        if (TextUtils.isEmpty(packageName)) {
            PackageInfo packageInfo = Global.getAppContext().getPackageManager().getPackageArchiveInfo(path, 0);
            packageName = packageInfo != null?packageInfo.packageName:null;
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(packageName)) {
                // Code 50059 is recorded here because download skipped it when the name was empty.
                StatisticsManager2.getInstance().record(50059, packageName);
            }
        }
        if (!TextUtils.isEmpty(packageName)) {
            StatisticsManager2.getInstance().record(50060, packageName);
            // The handler is registered before the installer is launched, so it is already in
            // place when the install completes.
            BasePackageInfo basePackageInfo = new BasePackageInfo();
            basePackageInfo.setTimestamp(System.currentTimeMillis());
            InfoHandler infoHandler = new InfoHandler();
            infoHandler.packageInfo = basePackageInfo;
            infoHandler.installHandler = SugAppInstallHander.getInstance();
            InstalledPackageListener.getInstance().addHandler(packageName, infoHandler);
        }
        IntentManager.installApk(path);
    }

    /**
     * Sug apk下载路径
     */
    private static final String apkPath(String url) {
        // The file name is the MD5 of the URL plus ".apk", so each URL maps to exactly one file
        // under sugApkDir.
        return sugApkDir + new String(SysInfo.md5(url)) + ".apk";
    }
}
