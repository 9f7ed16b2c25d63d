/*
 * Restores the input method's settings to their defaults once the user confirms. The constructor
 * shows the confirm/cancel alert. A positive click resets the font, then applyDefaultSettings
 * clears the option flags, may reinstall an ipt file through a ReplaceRunner, and writes the
 * default value of each preference. It also resets the float windows, language, smart reply and
 * account state, and reloads ImePref so the globals follow the stored values. Any other button
 * skips the reset.
 */
package com.baidu.input.installer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.runner.ReplaceRunner;

import java.io.FileOutputStream;

/**
 * 还原默认设置安装者
 */
final 
public class DefaultInstaller extends AbsInstaller {

    private Context mContext;
    
    /**
     * The dialog is shown at construction, so the reset depends only on the later button press.
     */
    public DefaultInstaller(Context context) {
        super(context);
        mContext = context;
        
        showAlertDialog(StrGroup.infoNames[42],
                StrGroup.infoNames[86], null,
                R.string.bt_confirm, 0, R.string.bt_cancel);
    } // DefaultInstaller
    
    @Override
    protected 
    boolean onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // On a compact layout the font is restored only when a font id is stored under key 220
            // and it is not "acgfont"; a null id or "acgfont" leaves fonts untouched. On other
            // layouts the font is always reset.
            if (Global.isCompactLayout()) {
                String fontId = PreferenceManager.defaultPreference.getString(220, null);
                if (fontId != null && !fontId.equals("acgfont")) {
                    AcgfontUtils.restoreFontSetting(mContext);
                    AcgfontUtils.clearFontCache();
                }
            } else {
                AcgfontUtils.resetFont(mContext);
            }
            // The settings are reset only for the positive button, yet the method returns true for
            // every button.
            applyDefaultSettings();
        } // If
        
        return true;
    } // onButtonClick
    
    /**
     * Writes the default value of each setting it handles, in the order that installIptFile and
     * the flag save need, and tells the user with a toast when done.
     */
    private 
    final void applyDefaultSettings() {
        IPreference pref = PreferenceManager.defaultPreference;
        // Without a preference store nothing is reset: the flags, the theme, the toast and the
        // ImePref reload below are all skipped.
        if (pref == null) {
            return;
        }
        
        /* Reset Option Flag */
        Global.option.resetFlags();
        /* 安装ipt文件 */
        installIptFile();
        // installIptFile runs after resetFlags, so it tests flag 1937 as the reset left it and may
        // clear it. Flags 32 and 1839 are set next, and save(true) stores the whole set, including
        // that cleared flag.
        Global.option.setFlag(32, false);
        Global.option.setFlag(1839, true);
        Global.option.save(true);

        /* reset THEME */
        Global.themeState = 2;
        // Global.themeState was set to exactly 2 just above, which replaces any other bits instead
        // of ORing as CustThemeInstaller does.
        LanguageManager.getInstance().reset();
        // Each key below is looked up through PreferenceKeys and written with its default; some
        // keys are stored as strings rather than ints, so String.valueOf(1) writes "1" just as the
        // literal "2" below writes "2".
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MOHU), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CORRECTED1), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KP_TIP_SHOW), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_JUZI), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MIXENCH_SENTENCE), true);
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_YUNSHURU), String.valueOf(1));
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GBK), "2");
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WORDASSCO), "1");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI_ON_INPUT), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI_ON_LX), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ZICIFREQ), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_BHCUT), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_BIG5), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WBPY), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_T9), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ADDSPACE), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CAP_FIRST_WORD), false);
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ENSORT), "0");
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PY26LISTFILTER), "1");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SPACEVOICE), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VOICE_SCENE_BAR_SWITCH), true);
        // Key 267 is written by its raw number instead of through PreferenceKeys.
        pref.putBoolean(267, true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_POPICON), true);
        // The three auto-alpha switches are turned off here, and the three matching alpha values
        // are set to 255 just below.
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE_IS_ALPHA_AUTO), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_TINYVOICE_ADJUST_ALPHA_AUTO), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_FLOAT_KEYBOARD_ADJUST_ALPHA_AUTO), false);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE_ALPHA_VALUE), 255);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_TINYVOICE_ALPHA), 255);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_FLOAT_KEYBOARD_ALPHA), 255);
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SLIDINGSETTING), "1");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHOWPRESS), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHOWDRAGLINE), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHOWHINT), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SOFTINPUT), true);
        // The touch-effect value 3 is written only when the service and its keymapState are
        // present and enabled is true; otherwise the stored value is kept.
        if (Global.imeService != null && Global.imeService.keymapState != null && Global.imeService.keymapState.enabled) {
            pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TYPETOUCHEFFECT_SKIN), 3);
        }
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VIBRATE), 0);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV), 0);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SPACE2LX), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYMASK), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FORCE9D), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EXVIEW), true);
        // Key 226 is removed instead of being given a value, so it holds no stored value
        // afterwards.
        pref.remove(226);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWSPEED), 2);
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWCOLORIDX), "0");
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWBRUSH), 2);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TRACEOPT1), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TRACEOPT2), false);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE), 2);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ARROWCTRL), false);
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWLIAN), "2");
        // Keys 46 and 45 take the ImePref defaults on a standard device, and "1" otherwise.
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LANDHWRECMODE), SysInfo.isStandardDevice() ? 
                ImePref.DEFAULT_VALUE_46 : "1");
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PORTHWRECMODE), SysInfo.isStandardDevice() ?
                ImePref.DEFAULT_VALUE_45 : "1");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKUAUTOIMPORT), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKUPCIMPORT), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_AUTOUP), true);
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_UPFREQ_5_2), String.valueOf(0));
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WIFI_AUTO_DOWN), true);
             
        // *** 初始化浮窗
        FloatWindowConfig.getInstance().savePreferences();
        FloatWindowManager.getInstance(context).resetAll();

        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_INPUT_STATUS_ICON), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WB_CODE_HINT), true);

        // Auto reply is switched off through SmartReplyManager, not by a preference key in this
        // list.
        SmartReplyManager.getInstance().disableAutoReply();
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SUG_LOCAL_SWITCH), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_SKIN_RECOMMEND), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_EMOJI_EMOTICON_RECOMMEND), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_HOTWORD_RECOMMEND), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_AD_NOTIFICATIONS), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PHRASE_4_SWITCH), true);
        // The candidate and punctuation index values are strings: "3" here and String.valueOf(2),
        // that is "2", further down.
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CPIDX), "3");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHUANGPIN), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ZISHIYING), false);
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CURRENT_VOICE_LANG), "0");
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WBMODE), 0);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CJMODE), 0);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SP10PREFINDEX), 0);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SPPREFINDEX), -1);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HASHARD), false);
        pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CANDSIZE), 2);
        // BDT4 takes the localized label_def string, the same text CustThemeInstaller uses as the
        // default theme's name and path.
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_BDT4), context.getString(R.string.label_def));
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HARDINPUT), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_IS_MM_PRIVATE), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_AUTO_ADD_PUNC), true);
        // The account is logged out only when one is logged in, so the reset also runs when no
        // account is present.
        if (AccountManagerFactory.getManager().isLogin()) {
            AccountManagerFactory.getManager().logout();
        }
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EN_FIND_PORT), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EN_FIND_LAND), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EN_FIND_HARD), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_AUTO_SYN_USERCIKU_IN_WIFI), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SMART_SEARCH_SWITCH), true);
        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PUNCTUATION2), String.valueOf(2));

        // apply() here commits the batch above. The offline voice scene key is then written and
        // applied on its own, and the meeting-record key is put and applied in one chained call on
        // PreferenceManager.defaultPreference, the same store as pref.
        pref.apply();

        pref.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_OFFLINE_VOICE_SCENE), String.valueOf(0));
        pref.apply();
        PreferenceManager.defaultPreference.putBoolean("meeting_record_anti_interference", false).apply();

        Global.flagP = true;
        // candbar color again
        ThemeColors.invalidateCache();
        Toast.makeText(context, R.string.reset_default_setting_successed,
        Toast.LENGTH_LONG).show();
        
        // update global value in the name of default config
        ImePref.load(Global.getAppContext(), true);
        
        // The launcher icon is placed last, after the toast and after ImePref has reloaded the
        // globals from the values written above.
        FLauncherManager.getInstance().placeSecondIcon();
    }
    
    private void installIptFile() {
        // Flag 1937 gates the reinstall and is cleared before the copy, so the ipt file is
        // replaced at most once each time the flag is set.
        if (Global.option.getFlag(1937) == true ) {
            Global.option.setFlag(1937, false);
            try {
                // The asset ipt/ plus iptFiles[24] is copied to the app's file path of the same
                // name. A null read skips the write, and any exception from the read or the write
                // is swallowed.
                byte[] restore = AssetsManager.readAsset(Global.getAppContext(), "ipt/" + StrGroup.iptFiles[24]);
                if (restore != null) {
                    FileOutputStream fos = new FileOutputStream(FilesManager.getInstance()
                            .getFilePath(StrGroup.iptFiles[24]));
                    IOUtils.writeBytes(restore, 0, restore.length, fos);
                } // if
            }
            catch (Exception e) {
            }
            
            // The ReplaceRunner starts whether or not the copy succeeded, with this installer as
            // its owner, arguments 2 and 9, and the app-path file as its source.
            new ReplaceRunner(this, 2,
                    9, 
                    FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24]),
                    Global.getAppContext()).start();
            
        }
    }
};
