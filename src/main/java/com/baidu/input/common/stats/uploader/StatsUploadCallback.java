package com.baidu.input.common.stats.uploader;

public interface StatsUploadCallback {
    void onSuccess();

    void onFailure();
}
