// Stand-in for the view matrix of the AR emotion (Live2D) engine: a scale and offset between the
// screen rect and view space, kept within the min and max scale and the max screen rect.
package com.baidu;

public class ViewCamera {
    private float screenLeft = -1f;
    private float screenRight = 1f;
    private float screenBottom = -1f;
    private float screenTop = 1f;
    private float maxLeft = -2f;
    private float maxRight = 2f;
    private float maxBottom = -2f;
    private float maxTop = 2f;
    private float minScale = 1f;
    private float maxScale = 1f;
    private final float[] array = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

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
        screenLeft = Math.max(left, maxLeft);
        screenRight = Math.min(right, maxRight);
        screenBottom = Math.max(bottom, maxBottom);
        screenTop = Math.min(top, maxTop);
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

    /**
     * Column-major 4x4 matrix: scale at 0 and 5, offset at 12 and 13.
     */
    public float[] getArray() {
        return array;
    }

    public float invertTransformX(float x) {
        return (x - array[12]) / array[0];
    }

    public float invertTransformY(float y) {
        return (y - array[13]) / array[5];
    }
}
