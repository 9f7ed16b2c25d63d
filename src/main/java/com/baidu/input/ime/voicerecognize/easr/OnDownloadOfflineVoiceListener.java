/*
 * Callback that BaseOfflineVoiceStatusButton posts when a download reports progress 100.
 */
package com.baidu.input.ime.voicerecognize.easr;

public interface OnDownloadOfflineVoiceListener {
    void onDownloadRequest();
}
