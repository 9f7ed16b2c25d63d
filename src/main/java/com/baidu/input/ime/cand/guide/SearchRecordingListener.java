/*
 * Links search recording to the guide animation: start marks a search pending, and end drops the
 * set, deactivates the guide and zeroes progress.
 */
package com.baidu.input.ime.cand.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SearchRecordingListener extends AnimatorListenerAdapter {
    EmojiSearchGuideAnim anim;

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        anim.animatorSet = null;
        anim.active = false;
        anim.progress = 0f;
        // Clearing the flag after recording stops a second end callback from counting the same
        // search.
        if (anim.searchPending) {
            anim.recordSearch();
            anim.searchPending = false;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        anim.searchPending = true;
    }
}
