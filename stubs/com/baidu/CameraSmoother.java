// Stand-in for the drag smoother of the AR emotion (Live2D) engine: eases the drag position a
// tenth of the way to its target on each update.
package com.baidu;

public class CameraSmoother {
    private float x;
    private float y;
    private float targetX;
    private float targetY;

    public void setTarget(float x, float y) {
        targetX = x;
        targetY = y;
    }

    public void update() {
        x += (targetX - x) * 0.1f;
        y += (targetY - y) * 0.1f;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
