package com.baidu;

public interface ColorMatrixConstants {
    /**
     * Row-major 4x5 ColorMatrix: red, green and blue each become 0.664 × value − 33, and alpha is
     * unchanged.
     */
    float[] colorMatrix = new float[]{0.664F, 0.0F, 0.0F, 0.0F, -33.0F, 0.0F, 0.664F, 0.0F, 0.0F, -33.0F, 0.0F, 0.0F, 0.664F, 0.0F, -33.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
}
