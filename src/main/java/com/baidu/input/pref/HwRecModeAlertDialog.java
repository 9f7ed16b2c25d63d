/*
 * Shows the handwriting-prediction popup and applies the mode chosen in it. showHwRecPopup refuses
 * to open on devices without NEON, and otherwise opens only when the handwriting files are ready.
 * hwRecMode is set by the dialog's choice listener, and applyMode then writes it into the portrait
 * or landscape setting, persists it and resets the candidate list.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.SysInfo;

/**
 * 
 * 手写联想模式选择器
 */
public class HwRecModeAlertDialog {
    /**
     * Set only by showHwRecPopup. applyMode changes and persists nothing until this is non-null.
     */
    private static Context mContext;

    /**
     * Pending mode, written by HwRecModeChoiceListener as the user picks items and read by
     * applyMode.
     */
    static int hwRecMode;

    public static final void showHwRecPopup(Context context) {
        if (!SysInfo.isNeonSupported()) {
            ToastUtil.showTextRes(context, R.string.not_support_neon, Toast.LENGTH_SHORT);
            return;
        }
        if (Global.isHandWritingFileReady()) {
            mContext = Global.getAppContext();
            // Any keymap popup already showing is dismissed before the same popup is reused with
            // handler 8.
            if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                Global.keymapPopupView.dismiss();
            }
            
            if (!SysInfo.isNeonSupported()) {
                ToastUtil.showTextRes(Global.getAppContext(), R.string.hw_notice, Toast.LENGTH_SHORT);
            } else {
                Global.keymapPopupView.setPopupHandler((byte) 8);
                Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
            }
        }
    }

    /**
     * 模式改变
     */
    final static void applyMode() {
        // The current orientation decides which stored mode is compared and updated: key45Mode for
        // portrait, key46Mode for landscape.
        int old = Global.isPortrait ? ImePref.key45Mode : ImePref.key46Mode;
        if (mContext != null && old != hwRecMode) {
            if (Global.isPortrait) {// cu
                ImePref.key45Mode = hwRecMode;
            } else {// cme
                ImePref.key46Mode = hwRecMode;
            }
            PreferenceManager.defaultPreference.putString(
                    Global.isPortrait ? PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PORTHWRECMODE)
                            : PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LANDHWRECMODE),
                    String.valueOf(hwRecMode)).apply();
            // Runs only after the new value is in ImePref and the preference, so the update reads
            // the new mode.
            HandWritingUtils.updateHwRecMode();
        }
        // 重置联想
        if (Global.imeService.inputEventHandler != null && Global.imeService.inputEventHandler.getListState() != null) {
            // The candidate list is reset even when the mode did not change.
            Global.imeService.inputEventHandler.getListState().reset();
        }
    }
}
