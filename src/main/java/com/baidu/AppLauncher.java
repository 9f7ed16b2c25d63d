package com.baidu;

import android.app.Activity;

/**
 * Implementations start the app for packageName, using the caller's activity.
 */
public interface AppLauncher {
    /**
     * 启动app
     * @param activity activity
     * @param packageName packageName
     */
    void launch(Activity activity, String packageName);
}
