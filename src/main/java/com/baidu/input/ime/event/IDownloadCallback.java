/*
 * Receives a download request: url, md5 and byte size as parsed by DownloadApkHandler.
 */
package com.baidu.input.ime.event;

public interface IDownloadCallback {
    void startDownload(String url, String md5, int size);
}
