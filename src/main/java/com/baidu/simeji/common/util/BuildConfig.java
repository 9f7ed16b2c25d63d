package com.baidu.simeji.common.util;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.baidu.simeji.common.util";
    public static final String BUILD_TYPE = "huawei";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 238;
    public static final String VERSION_NAME = "2.1.3";
}
