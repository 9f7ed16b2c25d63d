// Stand-in for the 2D matrix of the AR emotion (Live2D) engine: scale and translation only.
package com.baidu;

public class ViewTransform {
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float translateX;
    private float translateY;

    public void reset() {
        scaleX = 1f;
        scaleY = 1f;
        translateX = 0f;
        translateY = 0f;
    }

    public void translate(float x, float y) {
        translateX += x;
        translateY += y;
    }

    /**
     * Scales the translation too, as a matrix multiplied from the left does.
     */
    public void scale(float sx, float sy) {
        scaleX *= sx;
        scaleY *= sy;
        translateX *= sx;
        translateY *= sy;
    }

    public float transformX(float x) {
        return scaleX * x + translateX;
    }

    public float transformY(float y) {
        return scaleY * y + translateY;
    }
}
