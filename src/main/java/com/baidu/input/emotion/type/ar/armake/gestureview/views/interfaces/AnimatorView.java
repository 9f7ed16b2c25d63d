/*
 * Exposes the ViewPositionAnimator that drives a view's position animations.
 */
package com.baidu.input.emotion.type.ar.armake.gestureview.views.interfaces;

import com.alexvasilkov.gestures.animation.ViewPositionAnimator;

public interface AnimatorView {
    ViewPositionAnimator getPositionAnimator();
}
