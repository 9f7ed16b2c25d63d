/*
 * Caches the names of installed packages in a lazily created singleton, so containsAny can test
 * membership without querying the package manager on every call. The set is rebuilt from
 * getInstalledPackages at most once per day, and addPackages and removePackages patch it between
 * rebuilds. The add, remove and query methods all synchronize on the instance.
 */
package com.baidu.input.pub;

import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 已安装应用管理
 */
public class PackagesManager {

    private static volatile PackagesManager sInstance;
    private volatile Set<String> packageNames = new HashSet<>();
    /**
     * Epoch milliseconds of the last full rebuild. Starting at 0 forces a rebuild on the first
     * containsAny, and that rebuild discards any names added before it.
     */
    private long mTimestamp = 0L;

    private PackagesManager() {
    }

    public static PackagesManager getInstance() {
        if (sInstance == null) {
            synchronized (PackagesManager.class) {
                if (sInstance == null) {
                    sInstance = new PackagesManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加应用包名
     *
     * @param packages 应用包名集合
     */
    synchronized void addPackages(String... packages) {
        Collections.addAll(packageNames, packages);
    }

    /**
     * 删除应用包名
     *
     * @param packages 应用包名集合
     */
    synchronized void removePackages(String... packages) {
        for (String pkg : packages) {
            packageNames.remove(pkg);
        }
    }

    /**
     * 检测任意一个包名是否存在
     *
     * @param packages 包名
     * @return 存在返回true
     */
    public synchronized boolean containsAny(final List<String> packages) {
        //刷新所有已安装应用包名
        refreshInstalledPackages();
        // Returns on the first name that is present; an empty list yields false.
        for (String pkg : packages) {
            if (packageNames.contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新所有已安装应用包名
     */
    private synchronized void refreshInstalledPackages() {
        long currTimestamp = System.currentTimeMillis();
        // 1天后刷新一次(24 x 60 x 60 x 1000ms)
        if ((currTimestamp - mTimestamp) > 24 * 60 * 60 * 1000L) {
            List<PackageInfo> packages = Global.getContext().getPackageManager()
                    .getInstalledPackages(0);
            // The set is cleared and refilled in place, which also undoes any names added or
            // removed by hand since the last rebuild.
            packageNames.clear();
            for (PackageInfo pkgInfo : packages) {
                packageNames.add(pkgInfo.packageName);
            }
            mTimestamp = currTimestamp;
        }
    }
}
