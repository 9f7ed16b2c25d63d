package com.baidu.input.network;

public interface INetWorkListener {
    void toUI(int type, String[] result, int code);
}
