/*
 * Window and process helpers for the input method: hiding the soft keyboard, and checking the
 * running services and the top activity through ActivityManager.
 */
package com.baidu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.input.pub.Global;

import java.util.List;

public class WindowUtils {

    /**
     * Hides through the input method service when it exists; otherwise asks InputMethodManager to
     * hide input for the activity's decor window.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (Global.imeService != null) {
            Global.imeService.hideSoft(true);
        } else {
            // peekDecorView returns null when the window has no decor yet, and then nothing is
            // hidden.
            final View v = activity.getWindow().peekDecorView();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Compares serviceName with each running service's full class name, so a simple name such as
     * "MyService" without its package never matches.
     */
    public static boolean isServiceRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) Global.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTopActivity(String cmdName) {
        if (TextUtils.isEmpty(cmdName)) {
            return false;
        }
        final ActivityManager activityManager = (ActivityManager) Global.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the most recent task; the class name of its top activity must equal cmdName
        // exactly.
        final List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            if (cmdName.equals(runningTaskInfos.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
