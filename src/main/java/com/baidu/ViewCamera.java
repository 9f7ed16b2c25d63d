package com.baidu;

/**
 * The 2D view of the AR scene: a scale and a translation held as a column-major 4x4 matrix for
 * glMultMatrixf, and the screen rect the orthographic projection spans, with the bounds the
 * scale and the view are kept in.
 */
public class ViewCamera {

    private final float[] matrix = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f};
    private float minScale = 1.0f;
    private float maxScale = 1.0f;
    private float screenLeft;
    private float screenRight;
    private float screenBottom;
    private float screenTop;
    private float maxLeft;
    private float maxRight;
    private float maxBottom;
    private float maxTop;

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMaxScreenRect(float left, float right, float bottom, float top) {
        maxLeft = left;
        maxRight = right;
        maxBottom = bottom;
        maxTop = top;
    }

    public void setScreenRect(float left, float right, float bottom, float top) {
        screenLeft = left;
        screenRight = right;
        screenBottom = bottom;
        screenTop = top;
    }

    public float invertTransformX(float x) {
        return (x - matrix[12]) / matrix[0];
    }

    public float invertTransformY(float y) {
        return (y - matrix[13]) / matrix[5];
    }

    public float getScreenLeft() {
        return screenLeft;
    }

    public float getScreenRight() {
        return screenRight;
    }

    public float getScreenBottom() {
        return screenBottom;
    }

    public float getScreenTop() {
        return screenTop;
    }

    public float[] getArray() {
        return matrix;
    }
}
