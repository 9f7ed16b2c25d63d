/*
 * A mutable pair of int x and y coordinates.
 */
package com.baidu;

public class IntPoint {
    public int x;
    public int y;

    public IntPoint() {

    }

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
