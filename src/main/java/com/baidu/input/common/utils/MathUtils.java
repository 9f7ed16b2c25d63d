/*
 * Bit-flag helpers: or and andNot set and clear byte bits, and contains and containsFlag test that
 * all bits of the second argument are set.
 */
package com.baidu.input.common.utils;

public class MathUtils {
    public static byte or(byte data1, byte data2) {
        return (byte)(data1 | data2);
    }

    public static byte andNot(byte data1, byte data2) {
        return (byte)(data1 & (~data2));
    }

    /**
     * contains(0x06, 0x02) is true, contains(0x06, 0x03) is false.
     */
    public static boolean contains(byte data1, byte data2) {
        return (data1 & data2) == data2;
    }

    public static boolean containsFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
