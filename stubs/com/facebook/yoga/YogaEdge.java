// Stand-in for the Yoga layout engine.
package com.facebook.yoga;

public enum YogaEdge {
    LEFT, TOP, RIGHT, BOTTOM;

    public static YogaEdge fromInt(int value) {
        return values()[value];
    }
}
