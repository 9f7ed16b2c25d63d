// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.feature.appswitch;

import android.content.Context;
import android.os.Bundle;

// Nothing is downloaded: no download ever succeeds.
public class BdDownloadHelper {

    private static BdDownloadHelper instance;

    public enum DownloadState {
        RUNNING, PAUSED, SUCCESS, FAILED
    }

    public interface DownloadListener {
        void onStateChanged(DownloadState state, Bundle bundle);
    }

    public static synchronized BdDownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BdDownloadHelper();
        }
        return instance;
    }

    private String downloadId;

    public void saveDownloadId(String id) {
        downloadId = id;
    }

    public boolean isDownloadSuccess() {
        return false;
    }

    public static synchronized void quit() {
        instance = null;
    }
}
