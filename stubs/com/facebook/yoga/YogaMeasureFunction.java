// Stand-in for the Yoga layout engine.
package com.facebook.yoga;

public interface YogaMeasureFunction {

    long measure(YogaNodeAPI node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
