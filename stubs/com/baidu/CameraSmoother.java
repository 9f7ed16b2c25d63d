// Stand-in for the drag smoother of the AR emotion (Live2D) engine: the drag position stays at
// the centre.
package com.baidu;

public class CameraSmoother {
    public void update() {
    }

    public float getX() {
        return 0f;
    }

    public float getY() {
        return 0f;
    }
}
