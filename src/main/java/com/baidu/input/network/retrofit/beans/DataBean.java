/*
 * Gson model for a response whose "data" key holds a list of strings; the list starts empty rather
 * than null.
 */
package com.baidu.input.network.retrofit.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DataBean {
    @SerializedName("data")
    public List<String> data = new ArrayList<>();

    @Override
    public String toString() {
        return "DataBean{" +
                "data=" + data +
                '}';
    }
}
