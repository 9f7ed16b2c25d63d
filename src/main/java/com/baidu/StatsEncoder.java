package com.baidu;

/**
 * Little-endian encodings of the values written to the statistics files.
 */
public class StatsEncoder {

    public static byte[] encodeInt(int value) {
        return new byte[] {(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] encodeValue(int value) {
        byte[] data = new byte[2];
        ByteUtils.writeShortLe(data, 0, value);
        return data;
    }
}
