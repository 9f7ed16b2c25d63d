/*
 * Runnable that removes a view from the VideoInfo host and animates the transition. It notifies
 * the callback first when the view is a BdWebView, then builds an enter animation whose first
 * argument's sign follows animateIn. With no animation the view goes straight to viewRemover;
 * otherwise a RemoveViewTask is handed to host.postTask and the animation starts with a
 * PostAnimationEndListener. The wrapper's web view then gets an exit animation of opposite sign,
 * with a LegacyAnimationEndListener attached.
 */
package com.baidu;

import android.view.View;
import android.view.animation.Animation;

import com.baidu.browser.sailor.webkit.BdWebView;

class ViewRemovalAnimator implements Runnable {

    final VideoInfo.ViewWrapper wrapper;
    final VideoInfo.AnimationCallback callback;
    final View view;
    final VideoInfo host;
    final boolean animateIn;

    ViewRemovalAnimator(VideoInfo host, VideoInfo.AnimationCallback callback, View view, boolean animateIn,
            VideoInfo.ViewWrapper wrapper) {
        super();
        this.host = host;
        this.callback = callback;
        this.view = view;
        this.animateIn = animateIn;
        this.wrapper = wrapper;
    }

    @Override
    public void run() {

        // Any exception is printed and swallowed, so a failing step skips the remaining steps
        // without reaching the caller.
        try {
            if (callback != null && view instanceof BdWebView) {
                callback.onPreRemove();
            }

            host.removeView(view);

            Animation anim = host.createEnterAnimation(
                animateIn ? 1.0F : -1.0F,
                0.0F);

            if (anim == null) {
                host.viewRemover.removeView(view);
            } else {
                host.postTask(new RemoveViewTask(this));

                anim.setAnimationListener(new PostAnimationEndListener(this));

                view.startAnimation(anim);
            }

            anim = host.createExitAnimation(animateIn ? -1.0F : 1.0F, 0.0F);

            if (anim != null) {
                anim.setAnimationListener(new LegacyAnimationEndListener(this));
                host.removeView(wrapper.webView);
                wrapper.webView.startAnimation(anim);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
