package com.baidu.input.common.rx;

public interface IRxCall<T> extends IReactiveCall<T> {
}
