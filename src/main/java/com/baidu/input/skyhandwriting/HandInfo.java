package com.baidu.input.skyhandwriting;

public class HandInfo {

    public int width;
    public int height;
    public int handType;
    public Point point;

    public int getHandType() {
        return handType;
    }

    public Point getPoint() {
        return point;
    }

    public static class Point {
        public float x;
        public float y;
    }
}
