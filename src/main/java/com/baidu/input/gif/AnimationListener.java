/*
 * Callback interface with a single step notification for animation listeners.
 */
package com.baidu.input.gif;

public interface AnimationListener {
    void onAnimationStep();
}
