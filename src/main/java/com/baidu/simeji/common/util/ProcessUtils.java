/*
 * Identifies the current Android process by finding its pid among the running app processes, and
 * caches the name in a static field once found. isProcess compares that name with the package name
 * or with "package:suffix". getAllMyPids lists every running process whose name starts with the
 * package name.
 */
package com.baidu.simeji.common.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessUtils {
    private static String PROCESS_NAME;

    public static String getProcessName(Context context) {
        // Nothing is cached when the pid is missing from the list or the list is null, so the
        // lookup runs again on each call until a name is found.
        if (TextUtils.isEmpty(PROCESS_NAME)) {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> runningAppProcs = activityManager.getRunningAppProcesses();

            if (null != runningAppProcs) {
                for (RunningAppProcessInfo procInfo : runningAppProcs) {
                    if (procInfo.pid == pid) {
                        PROCESS_NAME = procInfo.processName;
                        break;
                    }
                }
            }
        }
        return PROCESS_NAME;
    }

    /**
     * 是否在一个指定的 ：remote 进程中
     *
     * @param context  context
     * @param progress，null 的话就是主进程
     * @return 是不是指定进程(true/false)
     */
    public static boolean isProcess(Context context, String progress) {
        String processName = getProcessName(context);
        String packageName = context.getPackageName();

        // Example: for package p, a progress of "remote" matches only "p:remote", and a null
        // progress matches only "p" itself.
        if (!TextUtils.isEmpty(processName) && processName.startsWith(packageName)) {
            if (progress == null) {
                return packageName.equals(processName);
            } else {
                return (packageName + ":" + progress).equals(processName);
            }
        }

        // 如果是一个各种小的进程搞不清楚，那么直接返回true，让它走进主进程流程
        return true;
    }

    public static Map<String, Integer> getAllMyPids(Context context) {
        // 用 packageName 方式获取当前包名下面的所有 进程名字
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> runningAppProcs = activityManager.getRunningAppProcesses();

        Map<String, Integer> map = new HashMap<>();

        if (runningAppProcs != null) {

            String packageName = context.getPackageName();

            for (RunningAppProcessInfo procInfo : runningAppProcs) {
                // The map includes the main process and any ":suffix" processes; if a name appears
                // twice, the last pid seen is kept.
                if (procInfo.processName.startsWith(packageName)) {
                    map.put(procInfo.processName, procInfo.pid);
                }
            }
        }
        return map;
    }
}
