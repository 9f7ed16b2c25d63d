// Stand-in for the touch tracker of the AR emotion (Live2D) engine: no touches are tracked.
package com.baidu;

public class TouchInput {
    public float getX() {
        return 0f;
    }

    public float getY() {
        return 0f;
    }
}
