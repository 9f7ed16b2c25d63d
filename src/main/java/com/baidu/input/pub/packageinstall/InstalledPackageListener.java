package com.baidu.input.pub.packageinstall;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the packages whose install the app has started; when the system reports one of them as
 * added, its handler is told.
 */
public final class InstalledPackageListener {

    private static final InstalledPackageListener instance = new InstalledPackageListener();

    private final Map<String, InfoHandler> handlers = new HashMap<>();

    private InstalledPackageListener() {
    }

    public static InstalledPackageListener getInstance() {
        return instance;
    }

    public synchronized void addHandler(String packageName, InfoHandler handler) {
        handlers.put(packageName, handler);
    }

    public synchronized IPackageInfo getPackageInfo(String packageName) {
        InfoHandler handler = handlers.get(packageName);
        return handler != null ? handler.packageInfo : null;
    }

    public synchronized void removePackage(String packageName) {
        handlers.remove(packageName);
    }

    public void onPackageAdded(String packageName) {
        InfoHandler handler;
        synchronized (this) {
            handler = handlers.get(packageName);
        }
        if (handler != null && handler.installHandler != null) {
            handler.installHandler.onPackageInstalled(packageName);
        }
    }
}
