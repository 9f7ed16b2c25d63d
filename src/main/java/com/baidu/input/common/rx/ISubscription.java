package com.baidu.input.common.rx;

public interface ISubscription {
    void unsubscribe();

    boolean isUnsubscribed();
}
