/*
 * Tracks a forced-update grace period in static fields, mirrors it to the default preference
 * store, and builds the prompts that ask the user to install a downloaded ime.apk. Setters fill
 * the state, saveState writes it, and loadState reads it back; isExpired calls loadState itself
 * while firstSeenMillis is still -1, so the first check after a restart uses stored values.
 * createUpdateDialog returns a dialog only when the APK file exists. tryShowForceUpdate acts at
 * most once for each setPopupPending(true). Generic AlertDialog helpers and a file copy routine
 * sit alongside.
 */
package com.baidu.input.noti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.editor.update.PatchUpdateImageUpdateDialog;
import com.baidu.input.ime.editor.update.UpdateDialog;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.update.ImeUpdateCheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * All state and methods are static, so every caller in the process reads and writes the same
 * values.
 */
public class ForceUpdateManager {

    /**
     * Set by setPopupPending and cleared by tryShowForceUpdate after its one attempt, whether or
     * not anything was shown.
     */
    private static boolean popupPending = false;
    /**
     * isExpired compares this directly with firstSeenSeconds, so it is read as seconds there. The
     * value -1, also restored by resetForceUpdateState, keeps that check false; saveState does not
     * store it.
     */
    private static long lastShownTime = -1;

    /**
     * Whether the update is mandatory. isExpired returns false whenever this is false, and
     * createUpdateDialog uses it to choose texts and whether cancel stays visible.
     */
    private static boolean forced = false;

    /**
     * Grace period length in days: -1 until set or loaded, and 0 when loadState finds no stored
     * value.
     */
    private static int expireDays = -1;

    /**
     * Start of the grace period in epoch milliseconds. -1 means not loaded yet and makes isExpired
     * call loadState; a value of 0 or below turns off the millisecond check and makes
     * getRemainingDays return 0.
     */
    private static long firstSeenMillis = -1;
    /**
     * The same start in seconds, checked against lastShownTime instead of the clock.
     */
    public static long firstSeenSeconds = -1;
    /**
     * Evaluates to 86400, the number of seconds in one day.
     */
    public static long ONE_DAY_SECONDS = 1000 * 3600 * 24 / 1000;

    /**
     * Stored and restored with the other fields by saveState and loadState.
     */
    private static int minVersion = -1;
    private static int maxVersion = -1;

    /**
     * Lets createUpdateDialog offer the image patch dialog for non-forced updates. saveState does
     * not write it, so it is false after a restart until set again.
     */
    private static boolean patchImageEnabled = false;

    /**
     * Delegates to showAlertDialog with no custom view; pass -1 as a title id to leave that button
     * out.
     */
    public static AlertDialog showSimpleDialog(
            final Context context,
            int iconId,
            String title,
            String message,
            int positiveTitleId,
            DialogInterface.OnClickListener positiveListener,
            int negativeTitleId,
            DialogInterface.OnClickListener negativeListener
            ) {
        return (showAlertDialog(context,iconId,title,message,null,positiveTitleId,positiveListener,
                negativeTitleId,negativeListener));
    }
    /**
     * Adds a button only when its title id is not -1, attaches customView when one is given, and
     * returns a dialog that is already showing.
     */
    public static AlertDialog showAlertDialog(
            final Context context,
            int iconId,
            String title,
            String message,
            View customView,
            int positiveTitleId,
            DialogInterface.OnClickListener positiveListener,
            int negativeTitleId,
            DialogInterface.OnClickListener negativeListener
            ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (positiveTitleId != -1) {
            builder.setPositiveButton(positiveTitleId, positiveListener);
        }
        if (negativeTitleId != -1) {
            builder.setNegativeButton(negativeTitleId, negativeListener);
        }

        if (customView != null) {
            builder.setView(customView);
        }

        // Because show() runs here, callers get a visible dialog and use the return value only to
        // dismiss or adjust it.
        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Returns true only when the update is forced and the grace period has run out by either
     * measure: the clock is past firstSeenMillis plus expireDays days, or lastShownTime is past
     * firstSeenSeconds plus the same span in seconds. Example: start at day 0, expireDays 3, now
     * at day 3 plus 1 ms gives true if forced.
     */
    public static boolean isExpired(Context context) {
        // loadState replaces -1 with the stored value or 0, so later calls skip the read unless -1
        // itself was stored.
        if (firstSeenMillis == -1) {
            loadState(context);
        }
        int versionCode = Global.versionCode;
        if (minVersion > 0 || maxVersion > 0) {
            if (versionCode != minVersion && versionCode > maxVersion) {
                // version range is currently not enforced
            }
        }
        // The long constant keeps the day conversion in long arithmetic; in int, 25 days of
        // milliseconds (2,160,000,000) would overflow.
        boolean expiredMillis = firstSeenMillis > 0
                && System.currentTimeMillis() > firstSeenMillis + expireDays * (24 * 3600 * 1000L);// 换算成毫秒数
        // Divides the same millisecond span by 1000; for example, expireDays 2 adds 172800 seconds
        // to firstSeenSeconds.
        boolean expiredSeconds = firstSeenSeconds > 0
                && lastShownTime > firstSeenSeconds + expireDays * (24 * 3600 * 1000L) / 1000;

        boolean expired = (expiredMillis || expiredSeconds);
        return forced && expired;
    }

    /**
     * Does not load state itself, so the fields must already be loaded (createUpdateDialog calls
     * isExpired first). Returns 0 once the deadline has passed or when firstSeenMillis is not
     * positive; otherwise it returns the remaining time rounded up to whole days.
     */
    public static int getRemainingDays() {
        int days = 0;
        if (firstSeenMillis > 0) {
            long now = System.currentTimeMillis();
            if (now < firstSeenMillis + expireDays * (24 * 3600 * 1000L)) {// 换算成毫秒数
                // Adding one extra day and subtracting 1 ms before integer division rounds up.
                // Example: expireDays 3 and 1.5 days elapsed gives (4 d − 1.5 d − 1 ms) / 1 d = 2.
                days = (int) ((firstSeenMillis + (expireDays + 1) * (24 * 3600 * 1000L) - now - 1) / (24 * 3600 * 1000L));
            }
        }
        // Only matters when the clock reads earlier than firstSeenMillis, which would otherwise
        // give more days than the period holds.
        if (days > expireDays) {
            days = expireDays;
        }
        return days;
    }

    /**
     * Returns null when ime.apk is missing. For a non-forced update with the patch image enabled,
     * ready resources and a URL, it returns the image patch dialog. Otherwise it builds an
     * UpdateDialog that takes its info text from the arranger's fixed notification. A forced
     * update that has expired hides the cancel button, and confirm opens the package installer on
     * the APK.
     */
    public static Dialog createUpdateDialog(Context context) {
        if (isImeApkDownloaded()) {
            // If any of these conditions fails, or the URL is null, control falls through to the
            // standard dialog below instead of returning null.
            if (!forced && ForceUpdateManager.isPatchImageEnabled()
                    && PatchUpdateImageUpdateDialog.checkResReady(context)) {
                String url = PatchUpdateImageUpdateDialog.getUrlFromNoti(context, true);
                if (url != null) {
                    return PatchUpdateImageUpdateDialog.getDialog(context, url, true, false, false);
                }
            }
            {
                // The arranger is loaded before getFixed reads from it. Calling isExpired here
                // also loads the force-update fields before getRemainingDays, which never loads
                // them, is used below.
                NotificationArranger.getInstance().load();

                final boolean expired = ForceUpdateManager.isExpired(context);

                NotificationInfo info = NotificationArranger.getInstance().getFixed(16);
                String infoText = "";
                if (info != null) {
                    info.read();
                    if (info instanceof NotificationInfo.SoftNotificationInfo) {
                        NotificationInfo.SoftNotificationInfo softNotiInfo = (NotificationInfo.SoftNotificationInfo) info;
                        if (!TextUtils.isEmpty(softNotiInfo.summary)) {
                            infoText += softNotiInfo.summary;
                        }
                        // A summary may carry a literal backslash-n sequence. It becomes a real
                        // line break, and a doubled break then shrinks to one.
                        if (infoText.contains("\\n")) {
                            infoText = infoText.replace("\\n", "\n");
                        }
                        if (infoText.contains("\n\n")) {
                            infoText = infoText.replace("\n\n", "\n");
                        }
                    }
                }

                String subTitle = "";
                final IPreference pref = PreferenceManager.defaultPreference;
                // The saving line is built only when the stored value under key 180 equals 4.
                // Index 0 of the string array is used for optional updates and index 1 for forced
                // ones; the integer under key 179 is divided by 1048576, so 5242880 becomes 5.0.
                if (pref.getInt(PreferenceKeys.getInstance().getKey(180), 0) == 4) {
                    if (!forced) {
                        subTitle = formatSavingText(0, pref.getInt(PreferenceKeys.getInstance().getKey(179), 0) / (1024.0 * 1024), context);
                    } else {
                        subTitle = formatSavingText(1, pref.getInt(PreferenceKeys.getInstance().getKey(179), 0) / (1024.0 * 1024), context);

                    }
                }

                // Starts with the not-expired title; only the forced and expired branch replaces
                // it.
                String title = context.getString(R.string.noti_title_forceupdate_not_expired);

                final UpdateDialog dialog = new UpdateDialog(context, R.style.menudialog);
                // Cancel stays visible except for a forced update that has expired, where the user
                // cannot close the dialog with that button.
                dialog.setCancelVisibility(View.VISIBLE);
                if (forced) {
                    if (!expired) {
                        // Appends the remaining-day count to any saving text set above.
                        subTitle += context.getString(R.string.noti_remind_template, getRemainingDays());
                    } else {
                        subTitle += context.getString(R.string.noti_remind_expired);

                        dialog.setCancelVisibility(View.GONE);

                        title = context.getString(R.string.noti_title_forceupdate_expired);
                    }
                    dialog.setCheckVisibility(View.GONE);
                } else {

                    dialog.setCheckVisibility(View.GONE);
                }
                dialog.setTitleText(title);
                dialog.setMessageText(subTitle);
                // An empty subtitle hides the message area instead of leaving a blank row.
                if (!TextUtils.isEmpty(subTitle)) {
                    dialog.setMessageVisibility(View.VISIBLE);
                } else {
                    dialog.setMessageVisibility(View.GONE);
                }
                dialog.setInfoText(infoText);

                View.OnClickListener oklistener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Nothing happens unless checkUpdateToken passes. The APK at
                        // FilesManager's ime.apk path is then opened with the package-archive MIME
                        // type, so the system installer handles it.
                        if (ImeUpdateCheckUtil.checkUpdateToken()) {
                            File apk = new File(FilesManager.getInstance().getFilePath("ime.apk"));
                            Intent i = new Intent();
                            i.setAction("android.intent.action.VIEW");
                            i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            // NEW_TASK is required because context may not be an Activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            context.startActivity(i);
                        }
                    }
                };
                View.OnClickListener cancelListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // When the dialog is hosted by an Activity, cancelling closes that screen
                        // together with the dialog.
                        if(context instanceof Activity){
                            ((Activity)context).finish();
                        }
                    }
                };
                dialog.setConfirmListener(oklistener);
                dialog.setCancelListener(cancelListener);
                // The back key cannot close the dialog; only the listeners set above end it.
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // On dismissal with the box checked, a positive notification version is
                        // stored under key 177; clearSavedState removes that key again.
                        if (dialog.isChecked()) {
                            if (info.version > 0) {
                                pref.putInt(PreferenceKeys.getInstance().getKey(177), info.version).apply();
                            }
                        }
                    }
                });

                return dialog;
            }
        } else {
            return null;
        }
    }

    /**
     * Formats value into entry index of array_noti_soft_saving. Returns null when the array has no
     * such index, for example index 1 with a one-entry array.
     */
    public static String formatSavingText(int index, double value, Context context) {
        String savingText = null;
        String[] savingTexts = context.getResources().getStringArray(R.array.array_noti_soft_saving);
        if (savingTexts.length > index) {
            savingText = String.format(savingTexts[index], value);
        }
        return savingText;
    }

    /**
     * Puts every in-memory field except popupPending back to its default and deletes the six keys
     * that saveState writes. The next isExpired call therefore reloads and gets zeros, and returns
     * false.
     */
    public static void resetForceUpdateState(Context context) {
        forced = false;

        expireDays = -1;
        firstSeenMillis = -1;
        firstSeenSeconds = -1;

        minVersion = -1;
        maxVersion = -1;

        lastShownTime = -1;
        patchImageEnabled = false;

        com.baidu.input.manager.PreferenceManager
                .defaultPreference
                .remove(PreferenceKeys.getInstance().getKey(171))
                .remove(PreferenceKeys.getInstance().getKey(172))
                .remove(PreferenceKeys.getInstance().getKey(173))
                .remove(PreferenceKeys.getInstance().getKey(174))
                .remove(PreferenceKeys.getInstance().getKey(175))
                .remove(PreferenceKeys.getInstance().getKey(176))
                .apply();
    }


    /**
     * Removes the version stored on dismissal (key 177) along with keys 178, 179 and 180, the last
     * two being what createUpdateDialog reads for the saving text. In-memory fields are left as
     * they are.
     */
    public static void clearSavedState(Context context) {
        com.baidu.input.manager.PreferenceManager
                .defaultPreference
                .remove(PreferenceKeys.getInstance().getKey(177))
                .remove(PreferenceKeys.getInstance().getKey(178))
                .remove(PreferenceKeys.getInstance().getKey(180))
                .remove(PreferenceKeys.getInstance().getKey(179))
                .apply();


    }


    /**
     * Overwrites the six persisted fields from preferences, using 0 or false for any missing key.
     * After a reset, firstSeenMillis becomes 0, so isExpired stops reloading.
     */
    public static void loadState(Context context) {
        final IPreference pref = com.baidu.input.manager.PreferenceManager
                .defaultPreference;
        forced = pref.getBoolean(PreferenceKeys.getInstance().getKey(171), false);
        expireDays = pref.getInt(PreferenceKeys.getInstance().getKey(172), 0);
        firstSeenMillis = pref.getLong(PreferenceKeys.getInstance().getKey(173), 0);
        firstSeenSeconds = pref.getLong(PreferenceKeys.getInstance().getKey(174), 0);
        minVersion = pref.getInt(PreferenceKeys.getInstance().getKey(175), 0);
        maxVersion = pref.getInt(PreferenceKeys.getInstance().getKey(176), 0);

    }
    /**
     * Writes the same six fields in one chained edit; lastShownTime, popupPending and
     * patchImageEnabled are not included.
     */
    public static void saveState(Context context) {
        com.baidu.input.manager.PreferenceManager
                .defaultPreference
                .putBoolean(PreferenceKeys.getInstance().getKey(171), forced)
                .putInt(PreferenceKeys.getInstance().getKey(172), expireDays)
                .putLong(PreferenceKeys.getInstance().getKey(173), firstSeenMillis)
                .putLong(PreferenceKeys.getInstance().getKey(174), firstSeenSeconds)
                .putInt(PreferenceKeys.getInstance().getKey(175), minVersion)
                .putInt(PreferenceKeys.getInstance().getKey(176), maxVersion)
                .apply();
    }

    /**
     * Only checks that the file exists at the FilesManager path; its size and contents are not
     * examined.
     */
    public static boolean isImeApkDownloaded() {
        File apk = new File(FilesManager.getInstance().getFilePath("ime.apk"));
        return (apk.exists());
    }

    /**
     * Acts only while popupPending is set, and clears it before returning, so each
     * setPopupPending(true) gives at most one attempt. For a forced, expired update it shows the
     * keymap popup if the APK exists and the soft keyboard is on screen; otherwise it refreshes
     * network state and may start ImeUpdateActivity. Returns true whenever the expired branch was
     * taken.
     */
    public static boolean tryShowForceUpdate(Context ctx){
        if (popupPending) {
            boolean shown = false;
            // A null context skips the check but still clears the pending flag below.
            if (ctx != null && isExpired(ctx)) {
                shown = true;
                // 安装包已下载且ime service存活并在前台显示时才直接popup
                if (isImeApkDownloaded() && Global.imeService != null && Global.imeService.softKeyboardView != null && Global.imeService.softKeyboardView.isShown()) {
                    Global.keymapPopupView.setPopupHandler((byte) 15);
                    Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapData());
                } else {
                    // 检查网络状态
                    NetworkStateUtils.updateNetworkStateQuick(ctx);
                    // Only imeStatus values 1 and 2 launch the activity; with any other value
                    // nothing is shown, yet true is still returned.
                    if(Global.imeStatus>0 && Global.imeStatus<3){
                        Intent i = new Intent();
                        i.setClass(ctx, ImeUpdateActivity.class);
                        i.putExtra("type", (byte) 7);
                        // NEW_TASK is required because ctx may be a service or application context
                        // rather than an Activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        i.putExtra("from_keyboard", true);
                        ctx.startActivity(i);
                    }
                }
            }
            popupPending = false;
            return shown;
        }

        return false;
    }

    /**
     * Copies src into dst in 4096-byte chunks. Returns false when either file is null, an I/O
     * error occurs, or no bytes were copied; when src equals dst it returns true without copying.
     */
    public static boolean copyFile(File src, File dst, Context context) {
        boolean succ = true;

        if (src != null && dst != null) {
            if (!src.equals(dst)) {
                FileOutputStream out = null;
                FileInputStream in = null;
                try {
                    in = new FileInputStream(src);

                    // Files-dir, sdcard and other absolute paths are opened for overwrite. A
                    // directory path or a bare name with no separator goes through openFileOutput
                    // into the app's private files directory in append mode.
                    String path = dst.getPath();
                    if (path != null) {
                        if (FilesManager
                                .getInstance()
                                .isFilesDirPath(path)
                                || FilesManager
                                .getInstance()
                                .isSdcardPath(path)) {
                            out = new FileOutputStream(
                                    path, false);
                        } else if (FilesManager.getInstance()
                                .isDirectoryPath(path)) {
                            // Keeps only the last path segment. Example: for a/b/c.dat,
                            // lastIndexOf finds the last separator and the substring is c.dat.
                            int ch = path.lastIndexOf(File.separatorChar);
                            path = path.substring(ch + 1);
                            out = context.openFileOutput(path,
                                    Context.MODE_APPEND | Context.MODE_PRIVATE);
                        } else if (!path.contains(File.separator)) {
                            out = context.openFileOutput(path,
                                    Context.MODE_APPEND | Context.MODE_PRIVATE);
                        } else {
                            out = new FileOutputStream(
                                    path, false);
                        }
                    }

                    byte[] buffer = new byte[4096];
                    int readBytes = 0;
                    int count = 0;
                    while (true) {
                        readBytes = in.read(buffer);
                        if (readBytes < 0) {
                            break;
                        }
                        out.write(buffer, 0, readBytes);
                        count += readBytes;
                    }
                    out.flush();
                    // An empty source counts as failure even though no exception occurred.
                    if (count <= 0) {
                        succ = false;
                    }
                } catch (IOException e) {
                    // On a read or write error the destination is deleted and false is returned.
                    succ = false;
                    if (dst.exists()) {
                        dst.delete();
                    }
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e2) {
                        // A failure while closing also deletes dst, but succ keeps whatever value
                        // it already had.
                        if (dst.exists()) {
                            dst.delete();
                        }
                    }
                }
            }
        } else {
            succ = false;
        }

        return succ;
    }

    public static void setPopupPending(boolean popupPending) {
        ForceUpdateManager.popupPending = popupPending;
    }

    /**
     * Pass seconds, in the same unit as firstSeenSeconds, since isExpired compares the two
     * directly.
     */
    public static void setLastShownTime(long lastShownTime) {
        ForceUpdateManager.lastShownTime = lastShownTime;
    }

    public static boolean isPatchImageEnabled() {
        return patchImageEnabled;
    }

    public static void setPatchImageEnabled(boolean patchImageEnabled) {
        ForceUpdateManager.patchImageEnabled = patchImageEnabled;
    }

    public static boolean isForced() {
        return forced;
    }

    public static void setForced(boolean forced) {
        ForceUpdateManager.forced = forced;
    }


    /**
     * Changes only memory; call saveState to persist it.
     */
    public static void setExpireDays(int expireDays) {
        ForceUpdateManager.expireDays = expireDays;
    }

    public static long getFirstSeenMillis() {
        return firstSeenMillis;
    }

    /**
     * Any value other than -1 also stops isExpired from loading stored state over it.
     */
    public static void setFirstSeenMillis(long firstSeenMillis) {
        ForceUpdateManager.firstSeenMillis = firstSeenMillis;
    }

    public static void setFirstSeenSeconds(long firstSeenSeconds) {
        ForceUpdateManager.firstSeenSeconds = firstSeenSeconds;
    }

    public static void setMinVersion(int minVersion) {
        ForceUpdateManager.minVersion = minVersion;
    }

    public static void setMaxVersion(int maxVersion) {
        ForceUpdateManager.maxVersion = maxVersion;
    }

}
