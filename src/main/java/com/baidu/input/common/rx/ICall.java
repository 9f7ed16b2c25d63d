package com.baidu.input.common.rx;

public interface ICall<T> {
    void call(Callback<T> callback);
}
