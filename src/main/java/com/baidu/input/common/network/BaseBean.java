package com.baidu.input.common.network;

import com.google.gson.annotations.SerializedName;

/**
 * The common envelope of the server's JSON answers: error 0 means success, data the payload,
 * version the version of a list the answer carries.
 */
public class BaseBean<T> {
    @SerializedName("error")
    public int error;

    @SerializedName("data")
    public T data;

    @SerializedName("version")
    public long version;
}
