// Stand-in for the Yoga layout engine.
package com.facebook.yoga;

public class YogaConstants {

    public static boolean isUndefined(float value) {
        return Float.isNaN(value);
    }

    public static boolean isUndefined(YogaValue value) {
        return value.unit == YogaUnit.UNDEFINED;
    }
}
