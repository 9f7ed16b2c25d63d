/*
 * Gson maps the JSON key is_high_performance_phone onto one boolean flag, and string() prints that
 * flag.
 */
package com.baidu.input.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Performance相关信息类
 */
public class PerformanceBean {
    @SerializedName("is_high_performance_phone") public boolean isHighPerformancePhone;

    public String string() {
        return "PerformanceBean : { isHighPerformancePhone = " + isHighPerformancePhone + "}";
    }
}
