/*
 * Animation listener that, when the animation ends, posts a PostAnimationEndTask to the main
 * Looper, so the host's end handling runs on the UI thread whichever thread reports the end.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;

class PostAnimationEndListener implements Animation.AnimationListener {

    final ViewRemovalAnimator animator;

    PostAnimationEndListener(ViewRemovalAnimator animator) {
        super();
        this.animator = animator;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        new Handler(Looper.getMainLooper())
            .post(new PostAnimationEndTask(this));
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
