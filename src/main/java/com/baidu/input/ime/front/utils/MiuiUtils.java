package com.baidu.input.ime.front.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * MIUI keeps its own switch for windows drawn over other apps; these helpers read it and open its
 * permission page.
 */
public final class MiuiUtils {

    private static final String ACTION_PERM_EDITOR = "miui.intent.action.APP_PERM_EDITOR";

    private static final String PERM_CENTER = "com.miui.securitycenter";

    private MiuiUtils() {
    }

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOverlayAllowed(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean isOverlayDenied(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_IGNORED || mode == AppOpsManager.MODE_ERRORED;
    }

    public static boolean isPermissionGranted(Context context) {
        return isOverlayAllowed(context) && !isOverlayDenied(context);
    }

    /**
     * Whether the permission page of the newer security center is there.
     */
    public static boolean isNewPermissionPage(Context context) {
        Intent intent = getNewPermissionIntent(context, context.getPackageName());
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static Intent getNewPermissionIntent(Context context, String packageName) {
        return permissionIntent("com.miui.permcenter.permissions.PermissionsEditorActivity", packageName);
    }

    public static Intent getPermissionIntent(Context context, String packageName) {
        return permissionIntent("com.miui.permcenter.permissions.AppPermissionsEditorActivity", packageName);
    }

    private static Intent permissionIntent(String activity, String packageName) {
        Intent intent = new Intent(ACTION_PERM_EDITOR);
        intent.setClassName(PERM_CENTER, activity);
        intent.putExtra("extra_pkgname", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
