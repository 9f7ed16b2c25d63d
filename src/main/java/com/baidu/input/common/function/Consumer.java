package com.baidu.input.common.function;

public interface Consumer<T> {
    void accept(T t);
}
