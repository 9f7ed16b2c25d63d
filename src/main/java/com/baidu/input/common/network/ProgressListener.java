package com.baidu.input.common.network;

public interface ProgressListener {
    void onProgress(long current, long total, boolean done);
}
