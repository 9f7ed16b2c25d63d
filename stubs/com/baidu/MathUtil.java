// Stand-in for the math helpers of the Live2D framework: the sine ease used for motion fades.
package com.baidu;

public final class MathUtil {
    private MathUtil() {
    }

    /**
     * 0 at or below 0, 1 at or above 1, and a sine ease between.
     */
    public static float fade(float value) {
        if (value <= 0f) {
            return 0f;
        }
        if (value >= 1f) {
            return 1f;
        }
        return (float) (0.5 - 0.5 * Math.cos(value * Math.PI));
    }
}
