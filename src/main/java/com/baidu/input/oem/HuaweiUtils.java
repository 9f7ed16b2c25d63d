/*
 * Returns -1 for every key ID without reading any flag.
 */
package com.baidu.input.oem;

/**
 * 华为字段获取工具类
 * 
 */
public class HuaweiUtils {
    /**
     * 获取华为特定标记位，当前总是返回-1。
     */
    public static final int getFlagValue(int staticKeyID) {
        return -1;
    }

}
