/*
 * Offers only a private constructor that throws, so it cannot be instantiated.
 */
package com.baidu.input.common.utils;

/**
 * 电话工具类
 */
public final class PhoneUtils {
    private PhoneUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
}
