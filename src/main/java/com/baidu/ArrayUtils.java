/*
 * Returns resized copies of byte, float and double arrays: each copyOf fills a new array of
 * newLength, copying the original's elements by index and padding positions past its end with
 * zero.
 */
package com.baidu;

public class ArrayUtils {

    public static byte[] copyOf(byte[] original, int newLength) {
        byte[] target = new byte[newLength];
        for (int i = 0; i < target.length; ++i) {
            // Example: original length 3 with newLength 5 leaves indexes 3 and 4 as zero, while
            // newLength 2 keeps only the first two elements.
            if (i > original.length - 1) {
                target[i] = 0;
            } else {
                target[i] = original[i];
            }
        }
        return target;
    }

    public static float[] copyOf(float[] original, int newLength) {
        float[] target = new float[newLength];
        for (int i = 0; i < target.length; ++i) {
            if (i > original.length - 1) {
                target[i] = 0;
            } else {
                target[i] = original[i];
            }
        }
        return target;
    }

    public static double[] copyOf(double[] original, int newLength) {
        double[] target = new double[newLength];
        for (int i = 0; i < target.length; ++i) {
            if (i > original.length - 1) {
                target[i] = 0;
            } else {
                target[i] = original[i];
            }
        }
        return target;
    }

}
