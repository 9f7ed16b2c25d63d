package com.baidu;

/**
 * Scales a touch reading in [0, 1] (pressure, size or area) to an 8-bit level, the way an alpha
 * is kept in a byte: 1.0 gives 0xFF.
 */
public final class AlphaUtils {

    private AlphaUtils() {
    }

    public static byte toLevel(float value) {
        int level = Math.round(value * 255.0f);
        return (byte) Math.max(0, Math.min(255, level));
    }
}
