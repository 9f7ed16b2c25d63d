package com.baidu.input.ime.voicerecognize.offline;

public interface ResponseCallback {
    void onResponse(Object obj);
}
