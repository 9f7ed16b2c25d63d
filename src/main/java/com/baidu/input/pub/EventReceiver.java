/*
 * Dispatches system broadcasts to the keyboard's subsystems: power connection can trigger stats
 * uploads, screen-off hides the keyboard, the custom "com.baidu.input.mm" action finishes a URL
 * insertion, package events update package tracking and install listeners, and Wi-Fi connectivity
 * saves labels and then uploads config. One instance is built with the keyboard's ImeService and
 * one without. Branches that need the service check it first, except screen-off. Both constructors
 * make sure the shared Global.waterflowEvent exists before any package event reaches it.
 */
package com.baidu.input.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.widget.Toast;

import com.baidu.DeviceInfo;
import com.baidu.FileCache;
import com.baidu.ConfigUploadTask;
import com.baidu.LabelRecorder;
import com.baidu.PrefStatsUploader;
import com.baidu.ServiceLocator2;
import com.baidu.TimedStatsUploader;
import com.baidu.aiboard.ImeService;
import com.baidu.bbm.waterflow.implement.WaterflowAppEvent;
import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.cocomodule.settings.ISettings;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.data.manager.ar.ARModuleManager;
import com.baidu.input.ime.insert.InsertTextHandler;
import com.baidu.input.installer.AppInstaller;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.packageinstall.InstalledPackageListener;
import com.baidu.input.searchfloat.SearchFloatWindowManager;

import java.util.List;

public final class EventReceiver extends BroadcastReceiver {
    public static byte navBarMode = 0;
    /**
     * Null when built through the no-argument constructor, so that instance skips the home-package
     * refresh and the fallback save.
     */
    private ImeService imeService;

    public EventReceiver(ImeService imeService) {
        this.imeService = imeService;
        init();
    }

    public EventReceiver() {
        init();
    }

    /**
     * Creates Global.waterflowEvent only when it is absent, so every receiver instance reports to
     * the same object, which the package branch dereferences without a null check.
     */
    private void init() {
        if (Global.waterflowEvent == null) {
            Global.waterflowEvent = new WaterflowAppEvent();
        }
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        if (intent != null) {
            // The intent counts as a power connection when its status extra reads charging or
            // full, or when the extra is missing (reads -1), as the power-connected broadcast
            // carries none.
            if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED") && isPowerConnectedIntent(intent)) {
                // Refresh the network state first so the check below does not read a stale
                // Global.networkType.
                NetworkStateUtils.updateNetworkStateQuick(context);
                // Uploads run only when the refreshed Global.networkType equals 3; both uploaders
                // get a null argument.
                if (Global.networkType == 3) {
                    TimedStatsUploader.tryUpload(null);
                    PrefStatsUploader.tryUpload(null);
                }
            } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                // Hides the soft keyboard, then tells device info and the AR module about the
                // screen-off.
                this.imeService.hideSoft(true);
                DeviceInfo.onScreenOff();
                ARModuleManager.onScreenOff();
            } else if ("com.baidu.input.mm".equals(intent.getAction())) {
                handleInsertUrlResult(intent);
            } else {
                if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED") || intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                    // During an upgrade the system also sends a removal and an addition flagged
                    // REPLACING next to PACKAGE_REPLACED; returning here reports such a package
                    // once, as REPLACED. It also keeps PackagesManager from dropping and re-adding
                    // it and skips the install listeners below.
                    if ((intent.getAction().equals("android.intent.action.PACKAGE_ADDED") || intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) && intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                        return;
                    }
                    // A package broadcast's data is a "package:" URI, whose scheme-specific part
                    // is the package name; the event time goes in whole seconds.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    Global.waterflowEvent.onPackageEvent(packageName, intent.getAction(), System.currentTimeMillis() / 1000);
                    if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                        PackagesManager.getInstance().addPackages(packageName);
                    } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                        PackagesManager.getInstance().removePackages(packageName);
                    }
                }
                // Reached by fresh installs, since flagged additions returned above, and by
                // component changes of an installed package.
                if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") || intent.getAction().equals("android.intent.action.PACKAGE_CHANGED")) {
                    // The home list lives in the keyboard's settings observer: only the keyboard's
                    // receiver refreshes it, the manifest's one (no service) handles the rest.
                    if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") && this.imeService != null) {
                        ServiceLocator2.getService(ISettings.class).refreshHomePackages();
                    }
                    String pckg = intent.getData().getSchemeSpecificPart();
                    AppInstaller.onPackageAdded(pckg);
                    AdInfoManager.getInstance().onPackageAdded(pckg);
                    InstalledPackageListener.getInstance().onPackageAdded(pckg);
                    SearchFloatWindowManager.getInstance().onPackageAdded(pckg);
                } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    // The active network info is null with no connection, which
                    // handleConnectivityChange treats as no Wi-Fi.
                    handleConnectivityChange(((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo(), context);
                } else if (this.imeService != null) {
                    // Any other action that reaches a service-bound receiver saves core state; the
                    // second argument is true only for shutdown.
                    this.imeService.save2Core(true, "android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction()));
                }
            }
        }
    }

    /**
     * Only an available Wi-Fi network triggers this. The config upload, with mode byte 1, runs in
     * the write callback, so it starts after the labels are saved.
     */
    private void handleConnectivityChange(NetworkInfo info, final Context context) {
        if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            LabelRecorder.getInstance().save(false, false, new FileCache.WriteCallback() {
                @Override
                public void onWritten() {
                    new ConfigUploadTask((byte) 1).upload(context, null);
                }
            });
        }
    }

    /**
     * Uses Global.imeService rather than the field, so it works in either receiver. The flag stays
     * true only when result is 1 and parsing yields null, which is the one case that shows the
     * error toast. Result 0 resets the handler, a parsed URL list starts insertion, and any other
     * value does nothing.
     */
    private final void handleInsertUrlResult(Intent intent) {
        boolean success = true;
        byte byteValue = intent.getExtras().getByte("result", (byte) 0);
        boolean isFromSearch = intent.getExtras().getBoolean("fromSearch", false);
        switch (byteValue) {
            case (byte) 0:
                Global.imeService.insertTextHandler.reset();
                success = false;
                break;
            case (byte) 1:
                List<String> urls = Global.imeService.insertTextHandler.parseUrlIntent(intent);
                if (urls != null) {
                    // The third argument is true unless the request came from search.
                    Global.imeService.insertTextHandler.start(urls, intent, !isFromSearch, InsertTextHandler.ActionMode.INSERT_URL);
                    success = false;
                }
                break;
            default:
                success = false;
                break;
        }
        if (success) {
            ToastUtil.showTextRes(Global.imeService, R.string.insert_url_generate_error, Toast.LENGTH_SHORT);
        }
    }

    private boolean isPowerConnectedIntent(Intent intent) {
        int status = intent.getIntExtra("status", -1);
        return status == -1 || status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
