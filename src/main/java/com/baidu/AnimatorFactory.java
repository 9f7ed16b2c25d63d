/*
 * Declares one factory method that builds an ObjectAnimator moving a target's PointF property
 * along a Path.
 */
package com.baidu;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

interface AnimatorFactory {
    <T> ObjectAnimator createPathAnimator(T target, Property<T, PointF> pfProperty, Path path);
}
