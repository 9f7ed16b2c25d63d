// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor;

public interface ISailorDownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                         long contentLength);

    void onPlayVideo(String url);

    void onDownloadFlash(String url);
}
