// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.browser.sailor.platform.BdSailorPlatform;

// The active network's type and subtype names, "none" when there is no network.
public final class NetworkTypeUtils {

    private NetworkTypeUtils() {
    }

    public static String getType() {
        NetworkInfo info = activeNetwork();
        return info == null ? "none" : info.getTypeName();
    }

    public static String getSubType() {
        NetworkInfo info = activeNetwork();
        return info == null ? "" : info.getSubtypeName();
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) BdSailorPlatform.getInstance().getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
