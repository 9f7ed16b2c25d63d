package com.baidu;

public interface AcsErrListener {

    void onError(int code, String message);
}
