/*
 * Forwards clicks to the panel's onConfirmClick, which checks the seven-character limit before
 * notifying the listener.
 */
package com.baidu.input.ime.aremotion.voiceinput;

import android.view.View;

final class CustomTagByKeyboradPanelConfirmClickListener implements View.OnClickListener {
    private CustomTagByKeyboradPanel panel;

    @Override
    public void onClick(View v) {
        panel.onConfirmClick(v);
    }
}
