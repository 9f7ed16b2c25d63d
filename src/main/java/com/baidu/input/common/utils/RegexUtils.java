/*
 * Holds a static String-to-String ArrayMap and a private constructor that throws, so the class is
 * used only statically.
 */
package com.baidu.input.common.utils;

import android.support.v4.util.ArrayMap;

/**
 * 正则工具类
 */
public final class RegexUtils {

    /** 缓存 */
    private static final ArrayMap<String, String> cache = new ArrayMap<String, String>();

    private RegexUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

}
