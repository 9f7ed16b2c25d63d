package com.baidu.input.common.storage.sp;

public interface KeyAdapter {
    String getKey(int index);
}
