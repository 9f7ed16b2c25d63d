/*
 * On a dialog button click, unchecks the stored CheckBoxPreference, marks smart reply as waiting
 * and starts IntentManager target 89 with the handler's context; set both fields beforehand.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.pub.IntentManager;

class OpenSmartReplySettingsListener implements DialogInterface.OnClickListener {
    PreferenceHandler handler;
    Preference preference;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((CheckBoxPreference) preference).setChecked(false);
        SmartReplyManager.getInstance().setSwitchWaiting();
        IntentManager.startTarget(handler.mContext, (byte) 89, null);
    }
}
