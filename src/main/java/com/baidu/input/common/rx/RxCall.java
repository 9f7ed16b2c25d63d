package com.baidu.input.common.rx;

public final class RxCall {
    private RxCall() {
    }

    public static <T> IRxCall<T> create(ICall<T> call) {
        return new ReactiveCall<>(call);
    }
}
