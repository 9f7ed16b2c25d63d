package com.baidu.input.common.function;

public interface Supplier<T> {
    T get();
}
