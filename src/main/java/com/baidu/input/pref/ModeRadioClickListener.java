/*
 * Maps a clicked radio button to a mode value (full 2, half 1, none 0) and selects it with saving
 * enabled, so selectedMode is ready for the confirm button.
 */
package com.baidu.input.pref;

import android.view.View;

import com.baidu.input.R;

final class ModeRadioClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other view ID falls through to 1, the same as the half option.
        int instance = 1;
        switch (id) {
            case R.id.full_radio:
                instance = 2;
                break;
            case R.id.half_radio:
                instance = 1;
                break;
            case R.id.none_radio:
                instance = 0;
                break;
            default:
                break;
        }
        HWYunInputAlertDialog.selectMode(instance, true);
    }
}
