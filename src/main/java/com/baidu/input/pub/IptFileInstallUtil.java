/*
 * Tracks whether the zhuyin and cangjie dictionaries are installed, keeping the flags in
 * PreferenceManager.mmkvPreference. isInstalled reads the stored flags live, and ImeCore.initCore
 * uses it to blank the paths of types 19, 20, 21 and 35. isInstallEnabled instead reads a snapshot
 * that snapshotInstallState takes after a successful init, so a newly marked dictionary shows
 * there only after the next init. Types 20, 21 and 35 share the zhuyin flag, 19 uses the cangjie
 * flag, 34 in the snapshot is the smart-reply setting, and every other type counts as installed.
 */
package com.baidu.input.pub;

import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.manager.PreferenceManager;

public class IptFileInstallUtil {

    /**
     * Snapshot fields set only by snapshotInstallState; until it runs they read false, so
     * isInstallEnabled reports false for 19, 20, 21, 34 and 35.
     */
    private static boolean smartReplyEnabled = false;
    private static boolean zhuyinInstalled = false;
    private static boolean cangjieInstalled = false;
    private static boolean snapshotTaken = false;

    static boolean isInstalled(final int type) {
        switch (type) {
            case 20:
            case 21:
            case 35:
                return PreferenceManager.mmkvPreference.getBoolean("zhuyin_installed", false);
            case 19:
                return PreferenceManager.mmkvPreference.getBoolean("cangjie_installed", false);
            default:
                return true;
        }
    }

    public static boolean isInstallEnabled(final int type) {
        switch (type) {
            case 20:
            case 21:
            case 35:
                return zhuyinInstalled;
            case 19:
                return cangjieInstalled;
            case 34:
                return smartReplyEnabled;
            default:
                return true;
        }
    }

    public static void markInstalled(final byte type) {
        switch (type) {
            case 20:
            case 21:
            case 35:
                // The zhuyin flag is written only when it changes, whereas the cangjie flag is
                // written on every call.
                if (!PreferenceManager.mmkvPreference.getBoolean("zhuyin_installed", false)) {
                    PreferenceManager.mmkvPreference.putBoolean("zhuyin_installed", true).apply();
                }
                break;
            case 19:
                PreferenceManager.mmkvPreference.putBoolean("cangjie_installed", true).apply();
                break;
            default:
                break;
        }
    }

    public static void markUninstalled(final byte type) {
        switch (type) {
            case 20:
            case 21:
            case 35:
                if (PreferenceManager.mmkvPreference.getBoolean("zhuyin_installed", false)) {
                    PreferenceManager.mmkvPreference.putBoolean("zhuyin_installed", false).apply();
                }
                break;
            case 19:
                PreferenceManager.mmkvPreference.putBoolean("cangjie_installed", false).apply();
                break;
            default:
                break;
        }
    }

    public static boolean isCangjieEnabled() {
        return isInstallEnabled(19);
    }

    public static void markZhuyinInstalled() {
        // All three types write the same key, so the first call sets it and the other two find it
        // already set.
        markInstalled((byte) 21);
        markInstalled((byte) 20);
        markInstalled((byte) 35);
    }

    public static void unmarkZhuyinInstalled() {
        markUninstalled((byte) 21);
        markUninstalled((byte) 20);
        markUninstalled((byte) 35);
    }

    public static void markCangjieInstalled() {
        markInstalled((byte) 19);
    }

    public static void unmarkCangjieInstalled() {
        markUninstalled((byte) 19);
    }

    public static void installWubiDict() {
        // The wubi and stroke flags are only written in this class; nothing here reads them.
        PreferenceManager.mmkvPreference.putBoolean("wubi_installed", true).apply();
    }

    public static void uninstallWubiDict() {
        PreferenceManager.mmkvPreference.putBoolean("wubi_installed", false).apply();
    }

    public static void installStrokeDict() {
        PreferenceManager.mmkvPreference.putBoolean("stroke_installed", true).apply();
    }

    public static void uninstallStrokeDict() {
        PreferenceManager.mmkvPreference.putBoolean("stroke_installed", false).apply();
    }

    /**
     * Opens the core again so that it takes up the dictionaries as installed now.
     */
    public static void reloadInputDicts() {
        // Holds the engine lock while the engine is closed, reset and reconfigured. Without a
        // service or input state, the config update passes true as its second argument.
        synchronized (Global.imeCore) {
            Global.closeImeCore();
            Global.resetCangJie(Global.getAppContext());
            if (Global.imeService != null
                    && Global.imeService.inputStat != null) {
                Global.updateImeConfig(false,
                        Global.imeService.inputStat.isActive());
            } else {
                Global.updateImeConfig(false, true);
            }
        }
    }

    public static void snapshotInstallState() {
        smartReplyEnabled = SmartReplyManager.getInstance().isAutoReplyEnabled();
        zhuyinInstalled = PreferenceManager.mmkvPreference.getBoolean("zhuyin_installed", false);
        cangjieInstalled = PreferenceManager.mmkvPreference.getBoolean("cangjie_installed", false);
        // Set last, so isInstallComplete turns true only after the three fields hold the snapshot.
        snapshotTaken = true;
    }

    /**
     * True once the install state has been taken after a successful core init.
     */
    public static boolean isInstallComplete() {
        return snapshotTaken;
    }
}
