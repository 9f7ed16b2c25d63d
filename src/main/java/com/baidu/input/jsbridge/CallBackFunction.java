package com.baidu.input.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
