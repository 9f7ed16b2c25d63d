/*
 * Forwards clicks to the panel's onClearClick, which refreshes the keyboard and clears the tag.
 */
package com.baidu.input.ime.aremotion.voiceinput;

import android.view.View;

final class CustomTagByKeyboradPanelClearClickListener implements View.OnClickListener {
    private CustomTagByKeyboradPanel panel;

    @Override
    public void onClick(View v) {
        panel.onClearClick(v);
    }
}
