/*
 * Static helpers for the user's custom theme: installCustomTheme copies a theme file into the
 * app's "custtb" file, records its path and time in the default preferences, sets an option byte,
 * removes a stored preview image and reloads keymaps. syncEdition91Status copies a received
 * custom-theme preference value and records a sync state under "91SYN", showing a toast in the
 * synced cases. isDefaultTheme compares the stored skin name with the default label.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Edition91;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.runner.ThemeInstallRunner;

import java.io.File;

public class CustThemeHandler
{
    public static boolean customThemeChanged;
    
    static {
        CustThemeHandler.customThemeChanged = false;
    }
    
    /**
     * The install runs only if ThemeInstallRunner is enabled and its lock can be taken; otherwise
     * the call does nothing.
     */
    public static final void installCustomTheme(final String s, final Context context) {
        if (ThemeInstallRunner.isEnabled() && ThemeInstallRunner.getInstance().tryLock()) {
            // Enablement is checked again after taking the lock, but keymaps are reloaded even
            // when this second check fails.
            if (ThemeInstallRunner.isEnabled()) {
                final byte[] bytes = FileSys.readFile(s, false);
                FileSys.writeFile(FilesManager.getInstance().getFilePath("custtb"), bytes);
                final IPreference defaultPreference = PreferenceManager.defaultPreference;
                if (defaultPreference != null) {
                    // The stored path always points at the fixed "custtb" file, not at the source
                    // path s, so later reads use the copied file.
                    defaultPreference.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SELECTSAVEPATH), FilesManager.getInstance().getFilePath("custtb"));
                    defaultPreference.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SELECTSAVEPATH_TIME), System.currentTimeMillis());
                    defaultPreference.apply();
                }
                // Option is created lazily here so the setByte and save calls below have an
                // instance.
                if (Global.option == null) {
                    Global.option = Option.getInstance();
                }
                Global.option.setByte(33, 1);
                Global.option.save(true);
                // A stored preview.png is deleted so it is not shown for the newly installed
                // theme.
                final File file = new File(FilesManager.getInstance().getSdcardPath("/.bimm/") + "preview.png");
                if (file.exists()) {
                    file.delete();
                }
            }
            ThemeInstallRunner.reloadKeymaps(null);
        }
    }
    
    /**
     * copyValue moves the received theme value into the custom-theme key, but only when one is
     * stored; synced and copyValue then choose "0", "1" or "2" for "91SYN".
     */
    public static final void syncEdition91Status(final Context context, final boolean copyValue, final boolean synced) {
        final IPreference defaultPreference = PreferenceManager.defaultPreference;
        if (defaultPreference != null) {
            if (copyValue) {
                final String string = defaultPreference.getString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CUSTTHEME_RECEIVE), null);
                if (string != null) {
                    defaultPreference.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CUSTTHEME), string);
                }
            }
            // Not synced always writes "0" with no toast; the toasts come only from the synced
            // cases, tips[2] when the value was copied and tips[3] when it was not.
            if (!synced) {
                defaultPreference.putString("91SYN", String.valueOf("0"));
            }
            else if (copyValue) {
                defaultPreference.putString("91SYN", String.valueOf("1"));
                ToastUtil.showText(context, Edition91.tips[2], Toast.LENGTH_LONG);
            }
            else {
                defaultPreference.putString("91SYN", String.valueOf("2"));
                ToastUtil.showText(context, Edition91.tips[3], Toast.LENGTH_LONG);
            }
            defaultPreference.apply();
        }
    }
    
    /**
     * An unset skin name reads as "unknown", which counts as not the default unless the label
     * resource has that same text.
     */
    public static boolean isDefaultTheme(final Context context) {
        return PreferenceManager.defaultPreference.getString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1_NAME), "unknown").equals(context.getString(R.string.label_def));
    }
}
