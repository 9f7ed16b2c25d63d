/*
 * Plain response bean: Gson maps the JSON key is_high_performance_phone to a boolean field.
 */
package com.baidu.input.emotion.data.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * performance bean
 */

public class PerformanceBean {
    @SerializedName("is_high_performance_phone")
    public boolean isHighPerformancePhone;
}
