/*
 * Runs when the confirm button is pressed in the app chooser. Suppose the selected package is the
 * fixed browser package and it is not installed. Then a downloaded APK is installed, or else the
 * download is started or resumed. For any other selection, the target intent is sent to the chosen
 * package and the activity closes. On the install and launch paths, a checked always checkbox
 * first stores the selection under always_package.
 */
package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;

/**
 * On start baidu apps listener
 *
 */
public class AppSwitchClickListener2 implements View.OnClickListener {

    final AppSwitchActivity activity;

    /**
     *
     * @param activity activity
     */
    public AppSwitchClickListener2(AppSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppSwitchActivity.getSelectedPackage(activity).equals(
                "com.baidu.browser.apps")
                && !AppSwitchActivity.isPackageInstalled(activity, "com.baidu.browser.apps")) {
            if (AppSwitchActivity.isApkDownloaded(activity)) {
                if (AppSwitchActivity.getAlwaysCheckBox(activity).isChecked()) {
                    SharedPreferences preferences = AppSwitchActivity.getAppContext(activity)
                            .getSharedPreferences(AppSwitchUtil.prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("always_package", AppSwitchActivity.getSelectedPackage(activity));
                    // commit writes synchronously, so the choice is saved before the installer
                    // starts.
                    editor.commit();
                }
                AppSwitchActivity.installApk(activity);
            } else {
                // State 2 means a download is running, so the tap does nothing; 3 means paused;
                // any other state starts a new download.
                switch (AppSwitchActivity.getDownloadState(activity)) {
                case 2:// 正在下载
                    break;
                case 3:// 已暂停，继续下载
                    activity.resumeDownload();
                    break;
                default:// 开始下载
                    activity.startDownload();
                    break;
                }
            }
        } else {
            if (AppSwitchActivity.getAlwaysCheckBox(activity).isChecked()) {
                SharedPreferences preferences = AppSwitchActivity.getAppContext(activity)
                        .getSharedPreferences(AppSwitchUtil.prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("always_package", AppSwitchActivity.getSelectedPackage(activity));
                editor.commit();
            }
            // Restricting the intent to the chosen package limits which activities can receive it.
            AppSwitchActivity.getTargetIntent(activity).setPackage(AppSwitchActivity.getSelectedPackage(activity));
            try {
                AppSwitchActivity.getAppContext(activity).startActivity(AppSwitchActivity.getTargetIntent(activity));
            } catch (Exception e) {
                BdLog.e(e.toString());
            } finally {
                // The activity finishes whether or not the launch succeeded, and a failure is only
                // logged.
                activity.finish();
            }
        }
    }
}
