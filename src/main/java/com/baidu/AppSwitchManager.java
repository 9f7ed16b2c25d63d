/*
 * Entry point for the chooser, kept as a process-wide singleton that must be initialised before it
 * can open the chooser activity. init runs once per instance and sets the shared preferences name
 * in AppSwitchUtil, which every other class reads. On the first run for that name, init broadcasts
 * an update check and stores the fixed browser package as the always package. startAppSwitch then
 * redirects a caller's intent to AppSwitchActivity.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;
import com.baidu.browser.sailor.feature.appswitch.BdDownloadHelper;

/**
 * appswitch管理
 *
 */
public final class AppSwitchManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static AppSwitchManager sInstance = null;

    /**
     * Makes later init calls return at once, and startAppSwitch refuses to run until it is set.
     */
    private boolean initialized = false;

    private AppSwitchManager() {

    }

    /**
     * 释放资源
     */
    public static void release() {
        // Only stops the download helper; the singleton and its initialized flag stay as they are.
        BdDownloadHelper.quit();
    }

    /**
     * @return single instance
     */
    public static AppSwitchManager getInstance() {
        if (sInstance == null) {
            synchronized (AppSwitchManager.class) {
                if (sInstance == null) {
                    sInstance = new AppSwitchManager();
                }
            }
        }
        return sInstance;
    }

    /**
     *
     * @param context context
     * @param packageName pkg
     */
    public void saveAlwaysPackage(Context context, String packageName) {
        if (context == null) {
            return;
        }
        SharedPreferences preference = context.getSharedPreferences(AppSwitchUtil.prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("always_package", packageName);
        editor.commit();
    }

    /**
     *
     * @param context context
     * @param debug debug
     * @param product product
     */
    public void init(Context context, boolean debug, String product) {
        if (initialized) {
            return;
        }
        BdDownloadHelper.getInstance(context);
        String pro = "web";
        if (!TextUtils.isEmpty(product)) {
            pro = product;
        }
        // This must run before preferences are read; a null or empty product gives a name ending
        // in :web, and product x gives one ending in :x.
        AppSwitchUtil.prefsName = "com.baidu.android.appswitchsdk:" + pro;
        SharedPreferences preference = context.getSharedPreferences(AppSwitchUtil.prefsName,
                Context.MODE_PRIVATE);
        // A missing key reads as true, so the first init for each preferences name takes this
        // branch.
        if (preference.getBoolean("first_init", true)) {
            Intent intent = new Intent();
            intent.setAction("com.baidu.android.appswitchsdk.app.input.ACTION_CHECK_UPDATE");
            intent.putExtra("quiet", debug);
            intent.putExtra("type", pro);
            // Limiting the broadcast to this app's own package keeps other apps from receiving it.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("first_init", false);
            editor.commit();
            // The fixed browser package is the always package until the user saves another.
            getInstance().saveAlwaysPackage(context, "com.baidu.browser.apps");
        }
        initialized = true;
    }

    /**
     *
     * @param context context
     * @param intent intent
     * @return r
     */
    public boolean startAppSwitch(Context context, Intent intent) {
        boolean isSuccess = false;
        if (!initialized) {
            BdLog.e("BdAppSwitchManager need init first!");
            return isSuccess;
        }
        if (context == null || intent == null) {
            return isSuccess;
        }
        // The caller's intent is changed in place so that it targets AppSwitchActivity in this
        // app.
        intent.setClassName(context, AppSwitchActivity.class.getName());
        try {
            context.startActivity(intent);
            isSuccess = true;
        } catch (Exception e) {
            BdLog.e(e.toString());
        }
        // Returns true only when startActivity completed without throwing.
        return isSuccess;
    }

}
