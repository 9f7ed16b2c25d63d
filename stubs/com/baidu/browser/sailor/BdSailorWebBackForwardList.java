// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor;

import com.baidu.browser.sailor.webkit.BdWebHistoryItem;

import android.webkit.WebBackForwardList;

public class BdSailorWebBackForwardList {

    private final WebBackForwardList list;

    public BdSailorWebBackForwardList(WebBackForwardList list) {
        this.list = list;
    }

    public int getCurrentIndex() {
        return list == null ? -1 : list.getCurrentIndex();
    }

    public BdWebHistoryItem getItemAtIndex(int index) {
        return list == null || list.getItemAtIndex(index) == null ? null
                : new BdWebHistoryItem(list.getItemAtIndex(index));
    }
}
