/*
 * Clickable text span that opens the permission settings screen, then dismisses and clears the
 * helper's shared popup; the helper and its popup must both be set.
 */
package com.baidu.input.ime.voicerecognize.helper;

import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.input.mpermissions.PermissionUtils;

class PermissionSettingsSpan extends ClickableSpan {
    BasicVoiceAreaHandlerHelper helper;

    @Override
    public void onClick(View view) {

        PermissionUtils.showPermissionSettings();
        helper.popupWindow.dismiss();
        helper.popupWindow = null;
    }
}
