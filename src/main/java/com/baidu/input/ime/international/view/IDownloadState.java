package com.baidu.input.ime.international.view;

/**
 * Progress of an input type download started from a download button.
 */
public interface IDownloadState {
    void onStart();

    void onProgress(int percent);

    void onCanceled();

    void onFailed();

    void onSuccess();
}
