/*
 * A search input connection whose onClearText hook clears its own text with clearText, passing the
 * response flag through.
 */
package com.baidu.input.ime.aremotion.voiceinput;

import com.baidu.input.ime.searchservice.SearchInputConnection;

class CustomTagByKeyboradPanelInputConnection extends SearchInputConnection {
    @Override
    protected void onClearText(boolean isResponse) {
        clearText(isResponse);
    }

    protected CustomTagByKeyboradPanelInputConnection() {
        super(null, null, false);
    }
}
