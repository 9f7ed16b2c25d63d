package com.baidu.input.common.utils;

import com.baidu.KeyValueMap;

/**
 * 正则工具类
 */
public final class RegexUtils {

    /** 缓存 */
    private static final KeyValueMap<String, String> cache = new KeyValueMap<String, String>();

    private RegexUtils() {
        // Throws so that not even a reflective call creates an instance.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

}
