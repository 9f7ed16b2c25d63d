/*
 * Animation listener whose end callback asks the VideoInfo host to clear the animation on the
 * wrapped web view, but only on API levels below Ice Cream Sandwich; the start and repeat
 * callbacks do nothing.
 */
package com.baidu;

import android.os.Build;
import android.view.animation.Animation;

class LegacyAnimationEndListener implements Animation.AnimationListener {

    final ViewRemovalAnimator animator;

    LegacyAnimationEndListener(ViewRemovalAnimator animator) {
        super();
        this.animator = animator;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            animator.host.clearAnimation(animator.wrapper.webView);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
