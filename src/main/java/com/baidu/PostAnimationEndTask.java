/*
 * Runnable that tells the animator's VideoInfo host that the enter animation has finished.
 */
package com.baidu;

class PostAnimationEndTask implements Runnable {

    final PostAnimationEndListener listener;

    PostAnimationEndTask(PostAnimationEndListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.animator.host.onEnterAnimationEnd();
    }
}
