package com.baidu.input.common.rx;

public interface Callback<T> {
    void onSuc(T result);

    void onFail(int code, String msg);
}
