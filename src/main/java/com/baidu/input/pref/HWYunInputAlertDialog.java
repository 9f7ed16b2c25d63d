package com.baidu.input.pref;

import android.widget.RadioButton;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.PreferenceKeys;

public class HWYunInputAlertDialog {
    static String selectedMode;
    static RadioButton[] radioButtons;

    /**
     * Stores the value under preference key 43 and mirrors it into ImePref.key43Level.
     * Nothing happens when there is no default preference. The value must be a decimal string in
     * byte range, or Byte.parseByte throws NumberFormatException.
     */
    static final void saveMode(String value) {
        IPreference preference = PreferenceManager.defaultPreference;
        if (preference != null) {
            String imePrefKey = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_YUNSHURU);
            preference.putString(imePrefKey, value).apply();
            ImePref.key43Level = Byte.parseByte(value);
        }
    }

    /**
     * Leaves exactly one of the first three radio buttons checked, so radioButtons must hold at
     * least three entries. Any mode other than 0 or 2 checks button 1. selectedMode is updated
     * only when save is true.
     */
    static final void selectMode(int mode, boolean save) {
        switch (mode) {
            case 0:
                radioButtons[1].setChecked(false);
                radioButtons[2].setChecked(false);
                radioButtons[0].setChecked(true);
                break;
            case 2:
                radioButtons[1].setChecked(false);
                radioButtons[2].setChecked(true);
                radioButtons[0].setChecked(false);
                break;
            case 1:
            default:
                radioButtons[1].setChecked(true);
                radioButtons[2].setChecked(false);
                radioButtons[0].setChecked(false);
                break;
        }
        if (save) {
            selectedMode = String.valueOf(mode);
        }
    }
}
