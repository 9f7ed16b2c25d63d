/*
 * Gson target for the free-flow reply; FreeNetFlowHelper treats status 0 as success.
 */
package com.baidu.input.network.freenetflow;

import com.google.gson.annotations.SerializedName;

/**
 * 与免流量接口返回数据对应的Java Bean。
 */
public class FreeNetFlowBean {

    static class FreeNetFlowData {
    }

    @SerializedName("status")
    int status;
}
