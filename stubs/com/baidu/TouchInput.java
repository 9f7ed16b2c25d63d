// Stand-in for the touch tracker of the AR emotion (Live2D) engine: the last touch point.
package com.baidu;

public class TouchInput {
    private float x;
    private float y;

    public void touchBegan(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
