/*
 * When the dialog is cancelled, unchecks the stored preference, which must be a
 * CheckBoxPreference, so cancelling leaves the option off.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class UncheckOnCancelListener implements DialogInterface.OnCancelListener {
    Preference preference;

    @Override
    public void onCancel(DialogInterface dialog) {
        ((CheckBoxPreference) preference).setChecked(false);
    }
}
