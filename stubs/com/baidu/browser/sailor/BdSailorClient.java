// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor;

import android.content.Context;

public class BdSailorClient {

    public enum DownloadTaskType {
        ZEUS, OTHER
    }

    public interface IDownloadTaskListener {
        void onDownloadStart(String url, long total, String path);

        void onDownloading(String url, long current, long total);

        void onDownloadSuccess(String url, String path, long size);

        void onDownloadCancel(String url, long current, long total, String path);

        void onDownloadFail(String url, long current, String path, String reason);
    }

    public boolean onDownloadTask(String url, String md5, String path, String fileName,
                                  DownloadTaskType type, IDownloadTaskListener listener) {
        return false;
    }

    public String getSearchParams() {
        return "";
    }

    public String getDeviceInfo() {
        return "";
    }

    public void onShareWebText(Context context, String content, String url, String title) {
    }

    public void onShareWebPage(String url, String title) {
    }

    public void onAddToLauncher(String url) {
    }

    public void doVideoGetUrl(String url, String jsCallback) {
    }
}
