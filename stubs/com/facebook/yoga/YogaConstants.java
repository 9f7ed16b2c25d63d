// Stand-in for the Yoga layout engine.
package com.facebook.yoga;

public class YogaConstants {

    public static final float UNDEFINED = Float.NaN;

    public static boolean isUndefined(float value) {
        return Float.isNaN(value);
    }
}
