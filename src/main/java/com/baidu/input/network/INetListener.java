package com.baidu.input.network;

public interface INetListener {
    void toUI(int type, String[] result);
}
