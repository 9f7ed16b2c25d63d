package com.baidu;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.common.stats.uploader.StatsUploader;
import com.baidu.input.network.retrofit.APIWrapper;

import okhttp3.ResponseBody;

/**
 * Sends a stats file to the stats endpoint under the given action, key and log type.
 */
public class StatsApiUploader implements StatsUploader {
    private final String action;
    private final String key;
    private final short type;

    public StatsApiUploader(String action, String key, short type) {
        this.action = action;
        this.key = key;
        this.type = type;
    }

    @Override
    public void upload(byte[] data, final StatsUploadCallback callback) {
        APIWrapper.postStats(action, key, type, data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody result) {
                callback.onSuccess();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFailure();
            }
        });
    }
}
