/*
 * A mutable pair of float x and y coordinates.
 */
package com.baidu;

public class FloatPoint {
    public float x;
    public float y;

    public FloatPoint() {

    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
