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
    
    public DefaultInstaller(Context context) {
        super(context);
        mContext = context;
        
        // Confirm sits in the positive slot and cancel in the third slot.
        showAlertDialog(StrGroup.infoNames[42],
                StrGroup.infoNames[86], null,
                R.string.bt_confirm, 0, R.string.bt_cancel);
    } // DefaultInstaller
    
    @Override
    protected 
    boolean onButtonClick(int which) {
        // Only the positive button resets anything. Every button returns true.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // In compact layout the font is restored only when pref 220 holds a font id other than
            // "acgfont". In every other layout the font is reset.
            if (Global.isCompactLayout()) {
                String fontId = PreferenceManager.defaultPreference.getString(220, null);
                if (fontId != null && !fontId.equals("acgfont")) {
                    AcgfontUtils.restoreFontSetting(mContext);
                    AcgfontUtils.clearFontCache();
                }
            } else {
                AcgfontUtils.resetFont(mContext);
            }
            // The font is handled before the bulk preference reset.
            applyDefaultSettings();
        } // If
        
        return true;
    } // onButtonClick
    
    private 
    final void applyDefaultSettings() {
        IPreference pref = PreferenceManager.defaultPreference;
        // Without the default preference store nothing is reset, including option flags, and no
        // toast appears.
        if (pref == null) {
            return;
        }
        
        /* Reset Option Flag */
        Global.option.resetFlags();
        /* 安装ipt文件 */
        installIptFile();
        Global.option.setFlag(32, false);
        Global.option.setFlag(1839, true);
        Global.option.save(true);

        /* reset THEME */
        Global.themeState = 2;
        // The language state is reset along with the theme state.
        LanguageManager.getInstance().reset();
        pref.putBoolean(PreferenceKeys.getInstance().getValue(16), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(38), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(39), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(41), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(40), true);
        pref.putString(PreferenceKeys.getInstance().getValue(43), String.valueOf(1));
        pref.putString(PreferenceKeys.getInstance().getValue(181), "2");
        pref.putString(PreferenceKeys.getInstance().getValue(12), "1");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(13), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(14), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(10), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(11), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(37), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(42), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(55), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(56), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(57), false);
        pref.putString(PreferenceKeys.getInstance().getValue(58), "0");
        pref.putString(PreferenceKeys.getInstance().getValue(44), "1");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(60), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(264), true);
        pref.putBoolean(267, true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(63), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(201), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(306), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(307), false);
        pref.putInt(PreferenceKeys.getInstance().getValue(202), 255);
        pref.putInt(PreferenceKeys.getInstance().getValue(305), 255);
        pref.putInt(PreferenceKeys.getInstance().getValue(304), 255);
        pref.putString(PreferenceKeys.getInstance().getValue(64), "1");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(65), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(66), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(67), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(68), true);
        // Key 154 is written only when an active keymap exists and is enabled. Otherwise its old
        // value stays.
        if (Global.imeService != null && Global.imeService.keymapState != null && Global.imeService.keymapState.enabled) {
            pref.putInt(PreferenceKeys.getInstance().getValue(154), 3);
        }
        pref.putInt(PreferenceKeys.getInstance().getValue(70), 0);
        pref.putInt(PreferenceKeys.getInstance().getValue(71), 0);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(72), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(73), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(74), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(75), true);
        // Key 226 is removed rather than written, so readers fall back to their own default.
        pref.remove(226);
        pref.putInt(PreferenceKeys.getInstance().getValue(47), 2);
        pref.putString(PreferenceKeys.getInstance().getValue(48), "0");
        pref.putInt(PreferenceKeys.getInstance().getValue(49), 2);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(50), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(51), false);
        pref.putInt(PreferenceKeys.getInstance().getValue(156), 2);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(53), false);
        pref.putString(PreferenceKeys.getInstance().getValue(54), "2");
        // Keys 46 and 45 take the ImePref defaults on a standard device, and "1" otherwise.
        pref.putString(PreferenceKeys.getInstance().getValue(46), SysInfo.isStandardDevice() ? 
                ImePref.DEFAULT_VALUE_46 : "1");
        pref.putString(PreferenceKeys.getInstance().getValue(45), SysInfo.isStandardDevice() ?
                ImePref.DEFAULT_VALUE_45 : "1");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(83), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(106), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(108), true);
        pref.putString(PreferenceKeys.getInstance().getValue(87), String.valueOf(0));
        pref.putBoolean(PreferenceKeys.getInstance().getValue(109), true);
             
        // *** 初始化浮窗
        FloatWindowConfig.getInstance().savePreferences();
        FloatWindowManager.getInstance(context).resetAll();

        pref.putBoolean(PreferenceKeys.getInstance().getValue(192), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(203), true);

        SmartReplyManager.getInstance().disableAutoReply();
        pref.putBoolean(PreferenceKeys.getInstance().getValue(223), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(117), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(118), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(119), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(120), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(121), true);
        pref.putString(PreferenceKeys.getInstance().getValue(125), "3");
        pref.putBoolean(PreferenceKeys.getInstance().getValue(91), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(182), false);
        pref.putString(PreferenceKeys.getInstance().getValue(134), "0");
        pref.putInt(PreferenceKeys.getInstance().getValue(97), 0);
        pref.putInt(PreferenceKeys.getInstance().getValue(297), 0);
        pref.putInt(PreferenceKeys.getInstance().getValue(158), 0);
        pref.putInt(PreferenceKeys.getInstance().getValue(157), -1);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(76), false);
        pref.putInt(PreferenceKeys.getInstance().getValue(78), 2);
        pref.putString(PreferenceKeys.getInstance().getValue(77), context.getString(R.string.label_def));
        pref.putBoolean(PreferenceKeys.getInstance().getValue(79), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(142), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(59), true);
        // Logout is called only when an account is logged in.
        if (AccountManagerFactory.getManager().isLogin()) {
            AccountManagerFactory.getManager().logout();
        }
        pref.putBoolean(PreferenceKeys.getInstance().getValue(163), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(164), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(165), false);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(209), true);
        pref.putBoolean(PreferenceKeys.getInstance().getValue(258), true);
        pref.putString(PreferenceKeys.getInstance().getValue(296), String.valueOf(2));

        // This apply commits the batch above. Key 329 is written and applied after it.
        pref.apply();

        pref.putString(PreferenceKeys.getInstance().getValue(329), String.valueOf(0));
        pref.apply();
        // commonPref is a separate store and needs its own apply.
        PreferenceManager.defaultPreference.putBoolean("meeting_record_anti_interference", false).apply();

        Global.flagP = true;
        // candbar color again
        ThemeColors.invalidateCache();
        // The toast appears before the globals are reloaded from the new values.
        Toast.makeText(context, R.string.reset_default_setting_successed,
        Toast.LENGTH_LONG).show();
        
        // update global value in the name of default config
        ImePref.load(Global.getAppContext(), true);
        
        // The second launcher icon is placed last, after all settings are written.
        FLauncherManager.getInstance().placeSecondIcon();
    }
    
    /**
     * Runs only while flag 1937 is set. The flag is cleared before the copy.
     */
    private void installIptFile() {
        if (Global.option.getFlag(1937) == true ) {
            Global.option.setFlag(1937, false);
            try {
                // A null asset writes nothing. Copy errors are ignored, and the ReplaceRunner
                // starts on the data path either way.
                byte[] restore = AssetsManager.readAsset(Global.getAppContext(), "ipt/" + StrGroup.iptFiles[24]);
                if (restore != null) {
                    FileOutputStream fos = new FileOutputStream(FilesManager.getInstance()
                            .getFilePath(StrGroup.iptFiles[24]));
                    IOUtils.writeBytes(restore, 0, restore.length, fos);
                } // if
            }
            catch (Exception e) {
            }
            
            new ReplaceRunner(this, 2,
                    9, 
                    FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24]),
                    Global.getAppContext()).start();
            
        }
    }
};
