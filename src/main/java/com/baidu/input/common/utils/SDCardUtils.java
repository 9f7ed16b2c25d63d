/*
 * Holds no members; its only constructor throws, so no instance can ever be created.
 */
package com.baidu.input.common.utils;

public final class SDCardUtils {

    private SDCardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


}
