// Stand-in for the basic stroke of the office drawing library (drawing.core): width, cap
// (0 butt, 1 round, 2 square), join (0 miter, 1 round, 2 bevel) and miter limit.
package com.baidu;

public class StrokeAttributes implements Stroke {
    private final float strokeWidth;
    private final int strokeCap;
    private final int strokeJoin;
    private final float miterLimit;

    public StrokeAttributes(float strokeWidth, int strokeCap, int strokeJoin, float miterLimit) {
        this.strokeWidth = strokeWidth;
        this.strokeCap = strokeCap;
        this.strokeJoin = strokeJoin;
        this.miterLimit = miterLimit;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeCap() {
        return strokeCap;
    }

    public int getStrokeJoin() {
        return strokeJoin;
    }

    public float getMiterLimit() {
        return miterLimit;
    }
}
