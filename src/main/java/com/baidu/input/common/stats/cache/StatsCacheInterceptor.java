package com.baidu.input.common.stats.cache;

/**
 * Changes each block of records before it is written to the file, e.g. to encrypt it.
 */
public interface StatsCacheInterceptor {
    byte[] intercept(byte[] data);
}
