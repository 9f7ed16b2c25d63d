/*
 * Animates menu buttons: they fade in or out in state 1, and the default button rotates 45 degrees
 * when the menu expands and snaps back when it collapses. Durations come from the menu's
 * getAnimateDuration.
 */
package com.baidu.input.emotion.view.tab.type.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.baidu.input.emotion.widget.fabmenu.AnimationStrategy;
import com.baidu.input.emotion.widget.fabmenu.FloatingActionMenu;

public class FabAnimStrategy extends AnimationStrategy {

    /**
     * Kept so that a collapse can cancel an expand rotation still in progress.
     */
    private ObjectAnimator rotateAnimator;

    public FabAnimStrategy(FloatingActionMenu menu) {
        super(menu);
    }

    @Override
    public void animateIn(View view, int state) {
        // Only state 1 animates; views in any other state are left as they are.
        switch (state) {
            case 1 :
                ObjectAnimator animator = ObjectAnimator.ofFloat(view,"alpha",0f,1f);
                animator.setDuration(menu.getAnimateDuration());
                animator.start();
                break;
        }
    }

    @Override
    public void animateOut(View view, int state) {
        switch (state) {
            case 1 :
                ObjectAnimator animator = ObjectAnimator.ofFloat(view,"alpha",1f,0f);
                animator.setDuration(menu.getAnimateDuration());
                animator.start();
                break;
        }
    }

    @Override
    public void animateRotation(View view, int state, boolean expanding) {
        view.clearAnimation();
        if (expanding) {
            // Rotates from 0 to 45 degrees, always starting from 0 whatever the view's current
            // rotation.
            rotateAnimator = ObjectAnimator.ofFloat(view,"rotation",0f,45f);
            rotateAnimator.setDuration(menu.getAnimateDuration());
            rotateAnimator.start();
        } else {
            // Null until the first expand; collapsing cancels any running rotation and sets 0 at
            // once, with no animation.
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
            view.setRotation(0f);
        }
    }
}
