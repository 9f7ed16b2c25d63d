/*
 * Shared helpers and paths for the chooser. They cover the external-storage folder and APK path
 * for the download, and the preferences name that AppSwitchManager.init overwrites. They also
 * cover a network check, a dotted version parser and an activity lookup.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.util.List;

/**
 * appswitch使用到的一些工具方法
 *
 */
public final class AppSwitchUtil {

    public static final String baseDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/baidu/appswitch/";

    public static String apkPath = baseDir + "BaiduBrowser.apk";

    /**
     * This field is mutable: init replaces it for each product, and readers use whatever value is
     * current, so it has to be set before preferences are read.
     */
    public static String prefsName = "com.baidu.android.appswitchsdk:web";

    /**
     * 检查当前是否为WiFi连接，无网络时给出提示
     *
     * @param context object
     * @return boolean
     */
    public static boolean isWifiConnected(Context context) {
        boolean res = true;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Gives true only for an available Wi-Fi network. Another network type gives false
        // silently, and no usable network gives false with a toast.
        if (info != null && info.isAvailable()) {
            if (ConnectivityManager.TYPE_WIFI != info.getType()) {
                res = false;
            }
        }
        else {
            int id = ResourceUtil.getStringId(context, "sailor_appswitch_no_network");
            String content = context.getResources().getString(id);
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            res = false;
        }
        return res;
    }

    /**
     * 解析得到版本号
     * @param version in
     * @return long, version code
     */
    public static long parseVersion(String version) {
        long[] data = new long[4];
        // The string needs at least four dot-separated numeric parts, or
        // ArrayIndexOutOfBoundsException is thrown. The limit of 4 keeps any extra dots inside the
        // last part, which then fails to parse.
        String[] sa = version.split("\\.", 4);
        data[0] = Long.parseLong(sa[0]);
        data[1] = Long.parseLong(sa[1]);
        data[2] = Long.parseLong(sa[2]);
        data[3] = Long.parseLong(sa[3]);

        return data[0] << 24 | data[1] << 16 | data[2] << 8 | data[3];
    }

    /**
     * @param context object
     * @param specIntent object
     * @return List<ResolveInfo>
     */
    public static List<ResolveInfo> queryActivities(Context context, Intent specIntent) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category.
        return pm.queryIntentActivities
                (specIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }
}
