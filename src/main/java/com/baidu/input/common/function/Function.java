package com.baidu.input.common.function;

public interface Function<T, R> {
    R apply(T t) throws Exception;
}
