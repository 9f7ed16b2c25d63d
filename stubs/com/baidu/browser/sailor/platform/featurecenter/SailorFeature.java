// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.platform.featurecenter;

import android.content.Context;
import android.os.Message;

import com.baidu.browser.sailor.webkit.BdWebView;

public class SailorFeature {

    protected final Context mContext;

    public SailorFeature(Context context) {
        mContext = context;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public boolean isEnable() {
        return true;
    }

    public void notifyEvent(BdWebView webView, int event) {
    }

    public void onSailorAsyncEventReceived(Message msg) {
    }
}
