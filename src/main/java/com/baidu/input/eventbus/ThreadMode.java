package com.baidu.input.eventbus;

public enum ThreadMode {
    PostThread,
    MainThread
}
