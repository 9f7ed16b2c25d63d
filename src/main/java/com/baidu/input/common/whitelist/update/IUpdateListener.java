package com.baidu.input.common.whitelist.update;

public interface IUpdateListener<T> {
    void onUpdate(T data);
}
