package com.baidu.input.layout.store.boutique.process;

import com.baidu.input.pub.packageinstall.PackageInstallHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of the running boutique downloads, keyed by package name. Views come and
 * go while a download runs, so each asks here for the progress and hands its listener on.
 */
public class BoutiqueDownloadInstallManager implements PackageInstallHandler {

    private static BoutiqueDownloadInstallManager instance;

    private final Map<String, BoutiqueDownloadInstallRunner> runnerMap = new HashMap<>();

    public static synchronized BoutiqueDownloadInstallManager getInstance() {
        if (instance == null) {
            instance = new BoutiqueDownloadInstallManager();
        }
        return instance;
    }

    public synchronized void addRunner(String packageName, BoutiqueDownloadInstallRunner runner) {
        runnerMap.put(packageName, runner);
    }

    synchronized void removeRunner(String packageName, BoutiqueDownloadInstallRunner runner) {
        if (runnerMap.get(packageName) == runner) {
            runnerMap.remove(packageName);
        }
    }

    /**
     * True when a download of the package runs; the listener then takes over its reports.
     */
    public synchronized boolean isDownloading(String packageName, IBoutiqueProcessListener listener) {
        BoutiqueDownloadInstallRunner runner = runnerMap.get(packageName);
        if (runner == null) {
            return false;
        }
        runner.setListener(listener);
        return true;
    }

    /**
     * The percent done of the package's running download, or -1 when none runs.
     */
    public synchronized int getProgress(String packageName) {
        BoutiqueDownloadInstallRunner runner = runnerMap.get(packageName);
        return runner == null ? -1 : runner.getProgress();
    }

    public synchronized void addListener(String packageName, IBoutiqueProcessListener listener) {
        BoutiqueDownloadInstallRunner runner = runnerMap.get(packageName);
        if (runner != null) {
            runner.setListener(listener);
        }
    }

    public synchronized void removeListener(String packageName) {
        addListener(packageName, null);
    }

    public void cancelDownload(String packageName) {
        BoutiqueDownloadInstallRunner runner;
        synchronized (this) {
            runner = runnerMap.remove(packageName);
        }
        if (runner != null) {
            runner.cancel();
        }
    }

    @Override
    public void onPackageInstalled(String packageName) {
        cancelDownload(packageName);
    }
}
