// Stand-in for the Yoga layout engine.
package com.facebook.yoga;

public interface YogaNodeAPI {
}
