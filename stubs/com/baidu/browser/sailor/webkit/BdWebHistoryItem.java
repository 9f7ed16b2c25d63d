// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.webkit;

import android.graphics.Picture;
import android.webkit.WebHistoryItem;

// android.webkit keeps no page snapshots.
public class BdWebHistoryItem {

    private final WebHistoryItem item;

    public BdWebHistoryItem(WebHistoryItem item) {
        this.item = item;
    }

    public Picture getSnapshot() {
        return null;
    }

    public int getVisibleTitleHeight() {
        return 0;
    }
}
