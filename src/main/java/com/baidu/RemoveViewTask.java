/*
 * Completes a view removal on the host: removes and logs the view, notifies the optional callback,
 * hands the view to viewRemover, resets host state, then clears the removing flag.
 */
package com.baidu;

import android.util.Log;

class RemoveViewTask implements Runnable {

    final ViewRemovalAnimator animator;

    RemoveViewTask(ViewRemovalAnimator animator) {
        super();
        this.animator = animator;
    }

    @Override
    public void run() {

        animator.host.removeView(animator.view);
        Log.d("helloworld", "Remove view : " + animator.view);

        if (animator.callback != null) {
            animator.callback.onPostRemove();
        }

        animator.host.viewRemover.removeView(animator.view);
        animator.host.resetState();
        animator.host.removing = false;
    }
}
