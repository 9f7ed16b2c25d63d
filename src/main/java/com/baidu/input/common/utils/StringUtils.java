/*
 * Declares no members; the private constructor throws, so the class cannot be instantiated.
 */
package com.baidu.input.common.utils;

/**
 * <pre>
 *     desc   : 字符串工具
 * </pre>
 */

public final class StringUtils {

    private StringUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
}
