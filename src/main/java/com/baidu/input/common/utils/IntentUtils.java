/*
 * Offers only a private constructor that throws, so it cannot be instantiated.
 */
package com.baidu.input.common.utils;

/**
 * Intent 工具类
 */
public final class IntentUtils {

    private IntentUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

}
