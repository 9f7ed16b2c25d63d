/*
 * Unchecks the stored preference, which must be a CheckBoxPreference, whenever a dialog button
 * using this listener is clicked.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class UncheckOnClickListener implements DialogInterface.OnClickListener {
    Preference preference;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((CheckBoxPreference) preference).setChecked(false);
    }
}
